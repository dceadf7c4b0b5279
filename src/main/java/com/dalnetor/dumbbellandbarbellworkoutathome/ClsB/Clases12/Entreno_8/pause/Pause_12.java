/*
 * Runs a 60-second countdown screen for one exercise of a workout, showing its title, looping GIF
 * and a progress bar, then opens the next exercise screen when time runs out. The click handlers,
 * lifecycle callbacks and timer ticks share the isPaused and isCanceled flags. A handler only sets
 * a flag, and the running timer stops itself on its next tick. Resuming builds a fresh timer from
 * the last remaining time, because a cancelled timer is never restarted. Subscription flags stored
 * in a private preference file decide whether the bottom banner loads and whether an interstitial
 * is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds one boolean per subscription SKU, kept apart
     * from the default preferences used for sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A SKU that was never saved reads as false, so a user counts as not subscribed until a true
     * value has been written.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        return getPreferenceObject().getBoolean(itemSKU, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        // commit() writes synchronously on the calling thread, so the flag is on disk before this
        // method returns.
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }

    private GifImageView gifImageView;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    String ejercicioName;
    String ejercicio0Name;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;

    private int duration;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * Shared between the click handlers and the timer callbacks. isPaused stops ticks until the
     * user resumes, while isCanceled marks that the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        // The same asset name is loaded into the GIF view here and passed to the detail screen, so
        // both show the same animation.
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream is;

        try {
            is = getAssets().open(ejercicioGif);

            // GifImageView takes the raw bytes, so the whole asset is read into memory before the
            // animation starts.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer12);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every opaque pixel in the red color resource.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // Copied into final locals so the anonymous listener below can capture these values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown while the detail screen is open. The next tick sees the flag
                // and cancels the timer, and only the continue control starts it again.
                isPaused = true;

                Intent i = new Intent(Pause_12.this, DetailActCls.class);

                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The ad request is made only when
        // that flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. Both the timer length and the progress scaling below depend
        // on it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this is 60 * 1000 = 60000 ms. The product is computed in int before it
        // is widened to long.
        final long millisInFuture = duration * 1000;

        ImageView info_i = (ImageView) findViewById(R.id.buttonInfoClases);
        info_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase15 cdd = new DialogInfoClase15(Pause_12.this);
            }
        });

        // Ticks every 100 ms, so the on-screen seconds and the bar update often enough to look
        // smooth.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing is cooperative. A handler only sets a flag, and the first tick
                // afterwards cancels this timer and leaves timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    // Scales the remaining time by duration * 10 (600 for 60 s): 60000 ms gives
                    // 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else cancel();
            }

            public void onFinish() {

                // Both the whistle and the spoken name default to on when the settings have never
                // been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent report = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(report);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and every activity below it in the task, so
                // back from the next screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's constructor shows it at once. The flag set below keeps the
                // countdown stopped while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The new timer picks up where the last unpaused tick left off, for example 42300
                // ms.
                long startTime = timeRemaining;

                // Starts a new timer after cancelling the earlier one. Its tick and finish logic
                // mirrors the first timer.
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking at once and from
                    // both firing onFinish.
                    countDownTimer.cancel();
                }
                // Unlike the first timer, its length is the remaining time rather than the full
                // duration. The progress formula still divides by the full duration, so the bar
                // continues from its earlier level.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled ) {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else cancel();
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

                        Intent report = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(report);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa_i = (ImageView) findViewById(R.id.pausa);
        pausa_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The timer stops on its next tick; timeRemaining keeps the value the continue
                // handler resumes from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isCanceled as well makes the timer's next tick cancel it and stops
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen and finishes this one, so it stays out
                // of the back stack.
                Intent report = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(report);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to the same screen that onFinish would open, without waiting for the
                // countdown.
                Intent report = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(report);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested so that a later show() call
        // has an ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Resumes through the continue button's handler, so the resume path, including its spoken
        // cue, is the same as a manual press.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running when the activity goes off screen is marked for resume.
        // One the user paused or abandoned stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation through the exit dialog instead of leaving, and pauses the
        // countdown while the dialog is open.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and loads an interstitial request with DEVICE_ID registered as a test device. It runs
     * once from onCreate and again each time the ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. It builds the banner request with the same
     * test-device setting as the interstitial.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the bottom banner ad in the background.
        mBottomBanner.loadAd(bottomBanner);

        // Both listener callbacks are empty, so banner load and close events do nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's own pause, resume and destroy calls follow the activity lifecycle. The null
        // checks matter only if the view lookup in onCreate returned nothing.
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
     * Builds and shows the exit-confirmation dialog in its constructor, so creating an instance is
     * enough to display it. Its buttons reach the activity's state and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back closes the dialog without leaving the workout.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonSalir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout overview before this screen finishes, so that screen is
                    // the one the user lands on.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno8.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly subscription flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen as cancelled makes any remaining timer tick cancel the
                    // timer instead of updating the finishing screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue control is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
