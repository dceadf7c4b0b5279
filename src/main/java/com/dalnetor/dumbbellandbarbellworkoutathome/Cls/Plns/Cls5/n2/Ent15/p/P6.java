/*
 * Runs one 40-second exercise step of a workout screen. It plays a GIF from the app assets, counts
 * down on a text view and a progress bar, then whistles and/or speaks the exercise name and moves
 * on to M6. Info, detail, share, close, pause, back and the left/right arrows all set the shared
 * flags isPaused and isCanceled. The running timer checks those flags on each tick and cancels
 * itself, and continue builds a new timer from timeRemaining. onStop and onStart pause and resume
 * a running countdown through resumeOnStart, and subscription flags in a private preferences file
 * decide whether ads load and show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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

import androidx.annotation.Nullable;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it also scales the progress value, so the bar reads 100 at the
     * start and 0 at the end.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Never stops the timer by itself: onTick sees it within about 100 ms and cancels the timer
     * from inside.
     */
    private boolean isPaused = false;
    /**
     * Set by the left/right arrows and the dialog's exit button; only the continue button clears
     * it again.
     */
    private boolean isCanceled = false; //flag for canceled function
    /**
     * Milliseconds left as of the last unpaused tick; stays 0 until the first such tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Name spoken when the left arrow leaves for the previous step M5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Separate from the default preferences, which hold the "pito" and "voz" sound switches read
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every banner and interstitial request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Locks portrait, loads the exercise data and starts the countdown. sharedPref and ttsManager
     * are set before the timer starts because its onFinish reads both.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog opens with the countdown paused; it resumes only through the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno15 dialogInfoClases5Nivel2Entreno15 = new DialogInfoClases5Nivel2Entreno15(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // If the asset can't be read, the error is swallowed: the GIF stays empty while the
        // countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        int color6 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer6.setColorFilter(color6, PorterDuff.Mode.SRC_IN);

        ImageView ejer7 = findViewById(R.id.image);
        ejer7.setImageResource(R.drawable.clases_05);

        // Final copies, so the anonymous click listener below can capture the values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                    // Opening the detail screen pauses the countdown, so returning to this screen
                    // needs continue to resume it.
                    Intent intent = new Intent(P6.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc1);
                    intent.putExtra("gif", gif1);
                    intent.putExtra("video", video1);
                    startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is false. The biyearly and yearly checks run
        // only inside the monthly branch, where they hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second step.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite side as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

         ttsManager = new TTSManager();
        ttsManager.init(this);

        // Holds milliseconds despite its name: 40 * 1000 = 40000, with a tick every 100 ms.
        long seconds = duration * 1000;
        countDownTimer = new CountDownTimer(seconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0–100; e.g. 30000 / (40 * 10) = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The paused timer stops here for good; continue replaces it rather than
                    // restarting it.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both switches default to true, so sound and speech play when never set.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String cuenta = ejercicioName;
                    ttsManager.initQueue(cuenta);
                }
                progressBar.setProgress(0);
                // M6 is started before finishAffinity, so it stays while this step and the screens
                // below it in the task close.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // from finishing while it is open.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
                }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the same continue phrase.
                if (sharedPref.getBoolean("voz",true)) {
                    String cuenta = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuenta);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Stops any old timer first, so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the time saved by the last unpaused tick, with the same tick and
                // finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String cuenta = ejercicioName;
                            ttsManager.initQueue(cuenta);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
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
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String cuenta2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuenta2);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well makes onStop skip setting resumeOnStart while this
                // screen is left.
                isPaused = true;
                isCanceled = true; //flag canceled function
                if (sharedPref.getBoolean("voz",true)) {
                    String cuenta0 = ejercicio0Name;
                    ttsManager.initQueue(cuenta0);
                }
                // Only this screen closes here, unlike the finishAffinity on natural finish.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; //flag canceled function
                if (sharedPref.getBoolean("voz",true)) {
                    String cuenta = ejercicioName;
                    ttsManager.initQueue(cuenta);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // onAdClosed loads a new ad each time one closes, so the next show has one ready; the
        // first load is requested just below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Restarts the GIF on each start, even when the user had paused, while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer picks up from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is marked for resume; one the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back asks for confirmation instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog from its constructor. Its close and continue buttons only
     * dismiss it, so the countdown stays paused until the screen's continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's screens and opens C5N2E15; the interstitial is shown only
                    // when the monthly flag is false.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E15.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled, so the stale timer stops on its next tick and
                    // onStop won't arrange a resume.
                    isCanceled = true;
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a fresh request for each load; it runs on creation and after every closed
     * interstitial.
     */
    private void requestNewInterstitial () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner; called only from onCreate when the monthly flag is false. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity's resume to the banner.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the pause to the banner; the countdown itself is handled in onStop.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

   /**
    * Releases the banner with the activity.
    */
   public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Opens the subscription file PREF_FILE rather than the default preferences that hold the
     * sound switches.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext()
                .getSharedPreferences(
                        PREF_FILE,
                        MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext()
                        .getSharedPreferences(
                                PREF_FILE,
                                MODE_PRIVATE
                        );

        return pref.edit();
    }

    /**
     * Returns false when the key is absent, so ads count as enabled until a flag is saved.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

}
