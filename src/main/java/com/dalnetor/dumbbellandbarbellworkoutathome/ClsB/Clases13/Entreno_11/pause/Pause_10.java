/*
 * Runs a 60-second rest countdown before the next exercise of a workout. The screen shows that
 * exercise's name, its GIF and a progress bar that drains over time. The countdown is a
 * CountDownTimer whose onTick checks the shared isPaused and isCanceled flags and cancels itself
 * when either is set; resuming builds a new timer from the saved timeRemaining. When a timer
 * finishes or the right arrow is tapped, the screen moves on to MainActivity10, and the left arrow
 * goes back to MainActivity9. onStop and onStart pause the countdown and resume it automatically.
 * The banner is loaded, and the interstitial shown on exit, only when the monthly subscription
 * flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {


    /**
     * Every ad request built here registers this id with addTestDevice, so that device receives
     * test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * The rest length in seconds, set to 60 in onCreate; it is also the divisor used to turn the
     * remaining milliseconds into a percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by every control that halts the countdown. The running timer notices it on its next
     * tick, at most 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen, so that onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, which continuar uses to restart the countdown. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart after it resumes
     * the countdown.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous exercise's name, spoken when the left arrow goes back.
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        // The upcoming exercise: shown as the title, and spoken when the rest ends or the right
        // arrow is tapped.
        ejercicioName  = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif   = "barra_m7_14.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "kP3lsV51r_w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset fails to load, the view stays empty; onStart still calls startAnimation
            // on it later.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with red.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // The anonymous listener captures these final copies, so the detail screen gets the values
        // as they were at this point.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens. Because isPaused is
                // already true when onStop runs, no automatic resume is set up, and on return the
                // user must tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent secondScreen = new Intent(Pause_10.this, DetailActCls.class);
                secondScreen.putExtra("titulo", finalTitulo);
                secondScreen.putExtra("desc", finalDesc);
                secondScreen.putExtra("gif", finalGif);
                secondScreen.putExtra("video", finalVideo);
                Pause_10.this.startActivity(secondScreen);
            }
        });


        //ANUNCIO INIT
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. If it is true the banner is hidden; otherwise it is
        // requested.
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
        //ANUNCIO FIN


        TextView pausaText = findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The rest period is 60 seconds.
        duration = Integer.parseInt("60");


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms.
        long timeLeftInMillis = (duration * 1000);

        ImageView infoB = findViewById(R.id.buttonInfoClases);
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                Pause_10.this.isPaused = true;

                // The dialog shows itself from its constructor. The countdown stays paused after
                // the dialog is dismissed.
                DialogInfoClase9Entreno4 dialogInfo = new DialogInfoClase9Entreno4(Pause_10.this);

            }
        });

        // The timer ticks every 100 ms so the pause flag is noticed quickly and the bar moves
        // smoothly.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The click handlers only set the flags, and the timer stops itself here on its
                // next tick.
                if (Pause_10.this.isPaused || Pause_10.this.isCanceled) {
                    cancel();
                } else {

                    //show time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //perform progressbar
                    Integer progress = (int) (millisUntilFinished / (Pause_10.this.duration * 10));
                    // Gives the percent remaining: for example 45000 ms / (60 × 10) = 75, and 6000
                    // ms / 600 = 10.
                    progressBar.setProgress(progress);


                    // Saved on every tick so a later resume continues from this point instead of
                    // starting over.
                    Pause_10.this.timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both the whistle and the spoken name default to on when the setting has never
                // been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so each
                // exercise screen starts a fresh stack rather than piling up.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the back key does. Leaving through this dialog sets isCanceled;
                // choosing continue in it only dismisses the dialog.
                DialogCerrarRutina dialogInfo = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser. The countdown
                // stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");


                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        // Resumes the countdown with a new timer. onStart also reaches this code through
        // performClick.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Announces the resume before the timer restarts, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, if paused with 45000 ms left, the new timer runs for 45 s and the
                // bar continues from 75.
                long timeLeftInMillis = timeRemaining;

                // Cancelling the old timer keeps two timers from ticking at once, which would each
                // launch MainActivity10 when they finished.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic but reads the fields
                // directly.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //perform progressbar
                            Integer progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);


                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        Pause_10.this.overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();
                    }
                }.start();
            }
        });


        // Only the flag is set here; the timer stops itself on its next tick and keeps
        // timeRemaining for continuar.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // Setting both flags stops the timer and keeps onStop from arranging a resume. finish,
        // unlike finishAffinity, leaves the activities below in place.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finish();

            }
        });

        // Skips the rest of the countdown and goes straight to the next exercise.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });

        //ANUNCIO INIT
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The result of isLoaded is not used.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requesting a new ad after each close keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested at creation whatever the subscription state; only
        // showing it depends on the monthly flag.
        requestNewInterstitial();
        //ANUNCIO FIN
    }

    /**
     * An inner class, so its listeners can use this activity's startActivity, flags and
     * interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The workout's main screen is started before this activity finishes.
                    startActivity(
                            new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown.
                    if (Pause_10.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (Pause_10.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (Pause_10.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //ANUNCIO
                        mInterstitialAd.show();
                        //ANUNCIO
                    }

                    // Marks the countdown as abandoned, so the onStop that follows finish does not
                    // arrange a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused until the screen's own continuar
            // is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

    /**
     * Also runs on first launch, when resumeOnStart is false. Clicking continuar reuses its resume
     * path, including the spoken cue.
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
     * Only a countdown that was actually running sets up an automatic resume. For example,
     * pressing home at 30 s left cancels the timer here, and onStart restarts it with about 30 s.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key opens the exit confirmation instead of leaving, and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogInfo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ANUNCIO
    private void requestNewInterstitial() {
        // A fresh request is built for every load, always marked with the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for unsubscribed users; both listener callbacks do nothing.
     */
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

    /**
     * Forwarding the activity lifecycle to the AdView lets it resume refreshing when the screen
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner refresh while the screen is not in the foreground.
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
    //ANUNCIO
}
