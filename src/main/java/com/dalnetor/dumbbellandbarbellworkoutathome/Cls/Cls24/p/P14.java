/*
 * Runs one timed exercise screen. It loads the exercise's title, description and looping GIF, then
 * counts down 50 seconds with a number and a progress bar, whistling and speaking before it moves
 * on to M14. Pause, info, share and close only set isPaused, and the timer stops itself on its
 * next tick. Continue builds a new timer from timeRemaining, which each tick stores. onStop and
 * onStart use resumeOnStart to pause and resume a running timer. Users without any of the three
 * subscription flags see a bottom banner and, on exit, an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. Sound and voice
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Shared by all click handlers and both timers: a true value makes the running timer cancel
     * itself, and only Continue sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by Left, Right and Exit. Like isPaused, it stops the timer, and it also keeps onStop
     * from arranging a resume for a screen that is leaving.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Milliseconds left at the last tick that was shown; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop cancelled a running timer, so onStart knows to resume it; a pause by
     * the user leaves it false.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicio0Name,ejercicioVideo;

    //********************** SUB *******************************
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new Editor, so a change must be committed on the object this returns.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes to disk synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //*********** title objetivo muscular ********************
        ejercicio0Name = getResources().getString(R.string.z91);
        ejercicioName = getResources().getString(R.string.z101);
        ejercicioDesc = getResources().getString(R.string.Desc_z101);
        // The GIF is read by this file name from the app's assets folder, and the same name goes
        // to the detail screen as its gif extra.
        ejercicioGif ="z101.gif";
        ejercicioVideo ="zZxMxLtjVgI";
        TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes. If it can't be
        // opened, the IOException is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //************************ iconos dificultad *************
        ImageView ejer = findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_24);

        //***********************DetailActCls ************************
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Stops the animation and flags the pause before it opens the detail screen with the
        // title, description, GIF name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Act = new Intent(P14.this, DetailActCls.class);
                Act.putExtra("titulo", titu);
                Act.putExtra("desc", des);
                Act.putExtra("gif", gif);
                Act.putExtra("video", video);
                startActivity(Act);
            }
        });

        //*******************************  SUBS SCREEN ***********************
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; only when all three
        // are false does a banner ad load.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            } }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds. Multiplied by 1000 it gives the 50000 ms the first
        // timer starts from.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //************** countTimer **************
        long Timermileseg = duration * 1000;

        //****************** BTN INFO *****************************
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases24NoEquip(P14.this);
            }
        });

        // Ticks every 100 ms. Each tick updates the text, the bar and timeRemaining only while
        // neither flag is set.
        countDownTimer = new CountDownTimer(Timermileseg, 100) {

            public void onTick(long millisUntilFinished) {
                // The pause and leave handlers set a flag and the timer cancels itself on its next
                // tick, within 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500, so the value runs from 100 at 50000 ms down to 0. For
                    // example, 23450 ms left shows "23" and sets progress to 46.
                    int i1 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i1);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both settings default to true, so the whistle and voice play unless they have
                // been switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent Act = new Intent(P14.this, M14.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task with the
                // same affinity, so Back from M14 doesn't come back to this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so holding the reference isn't
                // needed; the timer stops on its next tick.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //************** SHARE ******************************************************
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                // Shares a plain-text store link through the system chooser. The timer stays
                // paused afterwards until Continue is tapped.
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue always cancels the current timer first, so it doesn't leave two timers
                // running. It also works when nothing was paused, and then simply restarts from
                // the last tick.
                long Timermileseg = timeRemaining;
                // Cancels the earlier timer and builds a fresh one from the remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Has the same tick and finish logic as the first timer, but starts from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(Timermileseg, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i1 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i1);
                            timeRemaining = millisUntilFinished;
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
                        Intent Act = new Intent(P14.this, M14.class);
                        startActivity(Act);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops. Because isPaused is already true, onStop
                // doesn't mark this screen to resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent Act = new Intent(P14.this, M13.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish(), which closes only this screen.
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
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent Act = new Intent(P14.this, M14.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //********************ADMOD************************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is loaded here and again after each close, so a loaded ad is usually ready when
        // the exit dialog shows it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isInterstitialAdLoaded = mInterstitialAd.isLoaded();
        // Closing a shown interstitial starts loading the next one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return to the foreground; a timer paused by onStop resumes, one
        // the user paused stays paused until Continue.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart doesn't resume a second time.
        // The click runs Continue's full path, including the spoken cue and a new timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is running is stopped here. A screen the user paused or is leaving
        // stays as it is, and onStart won't restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling at once, not waiting for the next tick, keeps the timer from finishing
            // and starting M14 while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses the exercise and asks through the close dialog.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog from its constructor. The close icon and Continue only dismiss it,
     * so the exercise stays paused, and Exit leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap, which leaves
            // the exercise paused too.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts Cl24Act before the ad is shown, so the ad appears over the routine
                    // list.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

                    // The empty branches mean that each subscription flag skips the ad; only when
                    // all three are false is the interstitial shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        } }

                    // Setting isCanceled before finish() stops any timer still running, so it
                    // can't start M14 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //*************************** ADMOD *********************************************
    private void requestNewInterstitial() {
        // Both ad requests in this class mark DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its methods are empty, so load and close
        // events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow this activity's lifecycle, so it stops its
        // work while the screen is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
