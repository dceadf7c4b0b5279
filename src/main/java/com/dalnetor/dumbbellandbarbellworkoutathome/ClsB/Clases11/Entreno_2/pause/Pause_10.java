/*
 * Counts down a 60-second rest before the next exercise and then opens that exercise's screen.
 * onCreate shows the upcoming exercise's title and GIF, starts a timer ticking every 100 ms, and
 * wires buttons to pause, resume, go back or forward, share, show info or close the routine.
 * Pausing works through the shared isPaused and isCanceled flags: a running timer cancels itself
 * on its next tick once either flag is set, timeRemaining keeps the last ticked value, and
 * Continue builds a new timer from that value. onStop and onStart use resumeOnStart to pause while
 * the screen is hidden and resume on return. The bottom banner and the exit interstitial appear
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Rest length in seconds (60). It sets the first timer's length and is the divisor scale for
     * the progress bar.
     */
    private int duration = Integer.parseInt("60");
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick. Anything that covers or leaves the screen sets it, which stops the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is left for good (back, forward or exit). It also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a running tick, and the starting length of the timer
     * that Continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only what the
     * system interrupted, not a manual pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preferences file that holds the subscription booleans, separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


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

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is the previous exercise, spoken when going back. ejercicioName is the
        // upcoming exercise, used for the title, the info screen and the speech on finish or on
        // moving forward.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";


        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the view stays blank while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Final copies so the info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Pausing here means returning from the detail screen does not restart the timer:
                // onStop sees isPaused already true and leaves resumeOnStart false, so the user
                // must press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch. The nested biyearly and yearly checks run only
        // when it is already true, and they repeat the same hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else {

            setUpBottomBanner();

        }

        TextView prepar = (TextView) findViewById(R.id.textPausa);
        prepar.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar by 180 degrees, so it drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        long millisInFuture;
        // 60 × 1000 = 60000 ms, computed as an int and widened to long.
        millisInFuture = duration * 1000;


        ImageView BCIEmp = (ImageView) findViewById(R.id.buttonInfoClases);
        BCIEmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it, and the timer stops on its next tick.
                DialogInfoClase9Entreno2 diCIWC = new DialogInfoClase9Entreno2(Pause_10.this);

            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The flags let the buttons stop the timer without holding it: the next tick
                // cancels it. While it is stopped, timeRemaining keeps the value from the last
                // running tick.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0–100 for a 60 s duration. For example, 60000 / 600
                    // = 100, 45000 / 600 = 75, and 500 / 600 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and the spoken exercise name are
                // on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String prepa = ejercicioName;
                    ttsManager.initQueue(prepa);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next exercise starts on a cleared stack.
                finishAffinity();

            }


        }.start();

        ///////////////////// CLOSE
        ImageView BClose = (ImageView) findViewById(R.id.buttonClose);
        BClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself when constructed, and the timer is paused behind it.
                DialogCerrarRutina brc = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ///////////////////// SHARE
        ImageView BShare = (ImageView) findViewById(R.id.buttonShare);
        BShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the timer; it stays paused after returning until Continue is
                // pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ///////////////////// CONTINUAR
        ImageView Bcontinuar = (ImageView) findViewById(R.id.continuar);
        Bcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached through onStart's performClick, so a resume after the app was
                // hidden announces the resume too.
                if (sharedPref.getBoolean("voz", true)) {
                    final String prepa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prepa);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;


                long millisInFuture;
                millisInFuture = timeRemaining;

                // Resumes from the last ticked value. Like the first timer, its finish follows
                // the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // Cancels any timer still running, for example if Continue is pressed without
                    // pausing first, so two timers never tick and both open the next exercise.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, still based on the full duration,
                            // so the bar continues from where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String prepa = ejercicioName;
                            ttsManager.initQueue(prepa);
                        }

                        progressBar.setProgress(0);
                        // Same destination and stack clearing as the first timer's finish.
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }


                }.start();


            }
        });

        ///////////////////// PAUSA
        ImageView Bpausa = (ImageView) findViewById(R.id.pausa);
        Bpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, at most
                // 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String prepa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepa);
                }
            }
        });

        ///////////////////// LEFT
        ImageView BLeft = (ImageView) findViewById(R.id.left);
        BLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // once this screen is hidden.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String prepa = ejercicio0Name;
                    ttsManager.initQueue(prepa);
                }
                // Goes back to the previous exercise's screen and speaks its name. Only this
                // activity is finished, not the rest of the stack.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////RIGHT
        ImageView BRight = (ImageView) findViewById(R.id.right);
        BRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens the same screen as a normal finish, but ends with
                // finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String prepa = ejercicioName;
                    ttsManager.initQueue(prepa);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////////////// INTERSTITIAL ////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each one is closed, so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }


        });

        // First load, so an ad may be ready by the time the user exits through the close dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue listener, so speech, flag clearing and the new timer
            // from timeRemaining stay in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running is marked for resume. A screen paused by the user before
        // leaving stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so the timer cannot finish and
            // open the next exercise while the app is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the close dialog and pauses the timer.
        DialogCerrarRutina brc = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///////////////////// INTERSTITIAL

    private void requestNewInterstitial() {

        // Builds a new request for every load, each marked with the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    ///////////////////// BOTTOM BANNER

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loaded only from the non-subscriber branch of onCreate; otherwise the banner stays
        // hidden and unloaded.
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
        // The banner is paused, resumed and destroyed together with the activity; the null check
        // covers a layout without the view.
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

    ///////////////////// DIALOG CERRAR RUTINA

    private class DialogCerrarRutina {

        /**
         * An inner class so its listeners can reach the activity's finish(), the flags and
         * mInterstitialAd. Constructing it shows the dialog.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back, by tapping outside or with the X leaves the timer paused; the
            // user resumes with the screen's Continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonConinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine screen, shows the interstitial to non-subscribers,
                    // and sets isCanceled so onStop does not schedule a resume before finish()
                    // closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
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

            ButtonConinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the timer stays paused until the screen's Continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
