/*
 * Runs a 90-second rest countdown for the exercise named in the title, showing its GIF and an info
 * link, with bottom banner and interstitial ads unless the monthly subscription flag is set. The
 * handlers share isPaused, isCanceled and timeRemaining. The pausing buttons only raise isPaused;
 * the running timer notices this on its next tick and cancels itself, and the continue button
 * starts a fresh timer from timeRemaining. When a timer reaches zero it plays a whistle and speaks
 * the exercise name if those settings are on, then opens MainActivity10. The arrows jump to
 * MainActivity9 or MainActivity10 directly.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    //  Banner + Interstitial
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken when going back to MainActivity9; the other four describe the
     * exercise shown here and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Subscription flags live in this named preferences file, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it is also the base of the divisor used for the progress value.
     */
    private int duration;
    /**
     * isPaused stops the current timer at its next tick and is cleared only by the continue
     * handler. isCanceled is set when leaving the screen so that no timer keeps running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused, which is where continue restarts. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE; the same file backs both helpers below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuID) {
        return getPreferenceObject().getBoolean(skuID, false);
    }

    public void saveSubscribeItemValueToPref(String skuID, boolean value) {
        // commit writes synchronously and blocks the caller until the write finishes.
        getPreferenceEditObject().putBoolean(skuID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed content for this step: the name spoken by the back arrow, plus the current
        // exercise's name, description, GIF asset and video id for the title and detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m7_22);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is ignored and leaves the view empty; the timer still
        // runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous listener capture these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Opening the details pauses the countdown, and it resumes only when continue is
                // tapped after returning.
                isPaused = true;

                Intent main = new Intent(Pause_10.this, DetailActCls.class);
                main.putExtra("titulo", titulo2);
                main.putExtra("desc", desc);
                main.putExtra("gif", gif);
                main.putExtra("video", video);
                startActivity(main);
            }
        });
//        Banner + Interstitial
//        Banner Bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // checks set the same GONE; otherwise an ad is loaded. The biyearly or yearly flag alone
        // does not hide the banner.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed literal gives 90 seconds, so totalTime below is 90000 ms.
        duration = Integer.parseInt("90");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value shrinks the bar from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because onFinish and the buttons queue speech on
        // it.
        ttsManager.init(this);

        // Computed in int and then widened to long; 90 gives 90000.
        final long totalTime = duration * 1000;
        // Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogInfoGiantSet cuadroDialogo = new DialogInfoGiantSet(Pause_10.this);
            }
        });

        // Ticks every 100 ms. Pausing is cooperative: a tick that sees isPaused or isCanceled
        // cancels the timer instead of updating, so timeRemaining keeps the value from the
        // previous tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 89999 ms shows 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the time left to 0–100. With 90 s the divisor is 900, so 90000 ms
                    // gives 100, 45000 gives 50 and 899 gives 0.
                    int n = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(n);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                progressBar.setProgress(0);

                Intent main = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from MainActivity10 does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        // Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing shows the exit dialog and pauses the countdown, which then stays stopped
                // unless the user exits or taps continue here.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });
        // Compartir
        final ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Shares fixed store text through the system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is announced by voice when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Snapshot of the last unpaused value; the new timer starts from it.
                final long restanteTime = timeRemaining;

                // Cancels the old timer so that two timers never tick at once, for example when
                // continue is tapped while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to either must be
                // made in both.
                countDownTimer = new CountDownTimer(restanteTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int n = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(n);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }

                        progressBar.setProgress(0);

                        Intent main = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sets only the flag; the timer itself stops at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer at its next tick, so it cannot fire onFinish
                // and open MainActivity10 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }

                Intent main = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen closes.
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
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                Intent main = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//        Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean adLoaded = mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is requested so the next exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        // The first load starts at creation, ahead of any exit through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility. onStop also pauses a running countdown and
        // onStart resumes it; one the user paused stays paused.
        gifImageView.startAnimation();
        // Resuming goes through the continue handler, so it also restarts the timer from
        // timeRemaining and speaks the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or canceled is left alone, so resumeOnStart stays
        // false for it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; like the close button, it shows the exit dialog and pauses.
        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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
        // Lifecycle calls are forwarded to the banner whether or not an ad was loaded into it.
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
     * An inner, non-static class, so its buttons can reach the activity's flags, preferences and
     * interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the routine screen, shows an interstitial unless the monthly flag
                    // is set, and marks the countdown canceled. This dialog is then dismissed and
                    // the activity finished.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                    // Only the monthly flag suppresses the ad; the nested biyearly and yearly
                    // checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. isPaused is not cleared, so the countdown stays
                    // stopped until the screen's continue button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
