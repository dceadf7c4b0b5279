/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title and looping animation. When the countdown ends it can play a whistle and speak
 * the exercise name, then opens the next workout screen. The flags isPaused and isCanceled are
 * shared state: each button that interrupts sets one of them, and whichever timer is running
 * cancels itself on its next tick. The timer also writes timeRemaining, so Continue (or a return
 * through onStart) can build a new timer from that point. A bottom banner and an interstitial load
 * unless a monthly subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Shown only from the close-routine dialog's exit button when the monthly flag is false, and
     * reloaded after each close by the listener set in onCreate.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file that holds the subscription booleans, separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so this file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing purchase record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is discarded here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //----Voz------
    private TTSManager ttsManager = null;

    // Ejercicios
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;

    //----TIMER----
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it drives both the timer's milliseconds and the progress
     * scaling in onTick.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest; a running timer reads it on each 100 ms tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (arrow buttons or exit), so onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which Continue uses to build the replacement timer; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is suspended, and consumed by onStart to restart it
     * once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Orientation is locked before the layout is inflated, so the screen is not recreated in
        // landscape.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // -------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        // ejercicioName is the upcoming exercise and is spoken when the rest ends or when the user
        // skips forward, while ejercicio0Name is spoken when going back.
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // -------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        try {
            // The whole GIF asset is read into memory; on an IOException the view stays empty and
            // the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // -------------------------------------------------
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // --------------------------------------------------
        ImageView imgePaused = findViewById(R.id.image);
        imgePaused.setImageResource(R.drawable.clases_b_09);
        // --------------------------------------------------

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag stops the timer, so after returning from the detail screen the
                // countdown stays stopped until Continue is pressed; onStop skips its resume
                // because isPaused is already true.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // -------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; if that flag is false the
        // banner loads whatever the biyearly and yearly flags say.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subscribing monthly, hide ad
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // subscribing biyearly, hide ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // subscribing yearly, hide ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // not subscribing monthly, show ad (below lines)
            setUpBottomBanner();
        }
        // -------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // -------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        // -------------------------------------------------
        String time = "60";

        // With "60" the rest lasts 60 seconds.
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties toward the other end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // --------------------------------------------------------
        ttsManager = new TTSManager();
        // --------------------------------------------------------
        ttsManager.init(Pause_4.this);
        // --------------------------------------------------------
        long milesegundos = duration * 1000;
        // --------------------------------------------------------

        // Info Ejercicio
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno4 dialogInfoEjercicio = new DialogInfoClase9Entreno4(Pause_4.this);
            }
        });

        // --------------------------------------------------------
        countDownTimer = new CountDownTimer(milesegundos, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If the user request to cancel or paused the
                    // CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining time as a percentage of the full duration: with duration 60,
                    // 30,000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Configure progress bar according to CountDownTimer progress
                    progressBar.setProgress(progress);
                    // Put count down timer remaining time in a variable
                    timeRemaining = millisUntilFinished;

                }
            }

            // Reached only when the timer runs to zero without either flag being seen at a tick.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String TextTV = ejercicioName;
                    ttsManager.initQueue(TextTV);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so Back
                // from the next workout screen does not return here.
                finishAffinity();
            }
        }.start();

        // -----------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens while the flag stops the timer; dismissing it does not restart
                // the countdown.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // -----------------------------------------------------------------------
        // Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before leaving for the share chooser keeps the rest from ending while
                // the user is away.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // -----------------------------------------------------------------------
        // Botones : Continuar
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spoken on every Continue, including the one triggered from onStart after
                // returning to the app.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextTV = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextTV);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded tick instead of the full duration, so the rest
                // resumes where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // If the user request to cancel or paused the
                            // CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by the full duration, so the bar continues from its
                            // earlier level instead of refilling: 12,000 ms left gives 12,000 /
                            // 600 = 20.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Configure progress bar according to CountDownTimer progress
                            progressBar.setProgress(progress);
                            // Put count down timer remaining time in a variable
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    // Does the same as the first timer's onFinish, so a resumed rest ends exactly
                    // like an uninterrupted one.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String TextTV = ejercicioName;
                            ttsManager.initQueue(TextTV);
                        }

                        // Reset the progressbar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // -----------------------------------------------------------------------
        // Botones : Pausa
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the timer on its next tick and leaves timeRemaining as it was, for
                // Continue to use.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextTV = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextTV);
                }
            }
        });
        // -----------------------------------------------------------------------
        // Botones : Volver al ejercicio anterior.
        ImageView btnAtras = findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set: isPaused stops the timer and isCanceled keeps onStop from
                // scheduling a resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextTV = ejercicio0Name;
                    ttsManager.initQueue(TextTV);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so activities below this one in the
                // task stay open.
                finish();
            }
        });

        // -----------------------------------------------------------------------
        // Botones : Siguiente ejercicio
        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextTV = ejercicioName;
                    ttsManager.initQueue(TextTV);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // --------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener set below reloads after each close, so
        // a later show has a new ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        // --------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well as on each return from the background.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so a resume gets the same voice prompt and a new timer
            // built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is suspended; if the user had already paused, it stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Built anew for each load; the builder registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)           // optional
                .build();

        mBottomBanner.loadAd(request);

        // Set an AdListener on the AdView to wait for the ad to load.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is always found in onCreate, but its pause and resume calls follow the
        // activity lifecycle whether or not an ad was loaded.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class whose constructor builds, wires and shows the close-routine dialog; callers keep
     * no reference to it and pause the rest themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it, and the countdown stays paused
            // because callers set isPaused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // init the dialog views
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing the dialog does not restart the timer, so the user must press
                    // Continue.
                    dialog.dismiss();
                }
            });


            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The routine screen is started before the ad is shown. This activity is
                    // finished at the end; isCanceled stops its timer on the next tick.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change which branch runs.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // subscribing monthly, hide ad
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // not subscribing monthly, show ad
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish() also keeps onStop from setting
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismisses only, like the close icon, so the countdown resumes only through
                    // the Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
