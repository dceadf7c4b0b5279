/*
 * Runs one timed exercise screen. It shows an exercise GIF from the app assets, counts down 35
 * seconds with a number and a progress bar, plays voice and whistle cues, and then opens the pause
 * screen. Button handlers and lifecycle callbacks stop the countdown by setting the shared
 * isPaused and isCanceled flags; the running timer reads them on each tick and cancels itself.
 * Resuming builds a new timer from timeRemaining. A banner ad is loaded unless the monthly
 * subscription flag is stored, and an interstitial is kept loaded for the exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise screen is fixed: the exercise name, description, GIF, video id and next exercise
 * name are set in onCreate, not passed in through the Intent.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription flags; the voice and whistle
     * settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences: "voz" turns the spoken cues on and "pito" turns the finish whistle on,
     * and both count as true when missing.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Setting either flag does not cancel the timer at once: the next onTick, up to about 100 ms
     * later, sees the flag and calls cancel(). The display keeps its last value.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue handler starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; a countdown
     * paused by the user stays paused across stop and start.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. Progress is millisUntilFinished / (duration * 10), which gives 0
     * to 100; with 35 s, 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a read straight after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);

        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        ejercicioNext = getResources().getString(R.string.man_m1_7);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF is read into memory before it is handed to the view. An IOException is
        // swallowed, so a missing asset leaves the screen working without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageView1 = findViewById(R.id.ejer1);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout texto = findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is already true, onStop does
        // not set resumeOnStart, so on return the countdown waits for the continue button.
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity1.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of this exercise in seconds; the progress formula and the first timer both derive
        // from it.
        duration = Integer.parseInt("35");

        ImageView imageInfoClases = findViewById(R.id.buttonInfoClases);
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity1.this);
            }
        });

        //Inicio Ad Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: the nested biyearly and yearly checks set the
        // same GONE visibility again. Without the monthly flag the banner is requested.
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

        ImageView image1 = findViewById(R.id.continuar);
        // Continue: clears both flags and starts a fresh timer from timeRemaining. The old timer
        // is cancelled first, so two timers cannot both tick and both call onCountdownFinish.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeInMillis = timeRemaining;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic copies the first timer in onCreate, so a change to one
                // must be made in both.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressBarValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarValue);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }

            }
        });

        ImageView image2 = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the timer cancels itself on its next tick,
        // and timeRemaining keeps the last value for continue.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
                isPaused = true;
            }
        });

        ImageView image3 = findViewById(R.id.left);
        // Sets isCanceled as well as isPaused, so dismissing the exit dialog leaves the countdown
        // stopped until continue is pressed.
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        ImageView image4 = findViewById(R.id.right);
        // Skip ahead: both flags stop the running timer before it can reach onCountdownFinish.
        // Pause_2 is started without finish(), unlike the normal end of the countdown, so this
        // activity stays on the back stack.
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    // The spoken text is the pause phrase followed directly by the next exercise's
                    // name, with no separator added.
                    ttsManager.initQueue(text + nextExercise);
                }
                Intent intent4 = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);

            }
        });

        ImageView image5 = findViewById(R.id.buttonClose);
        // Unlike the left arrow, this sets only isPaused; isCanceled stays false.
        image5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView image6 = findViewById(R.id.buttonShare);
        // Pauses the countdown before the share chooser opens, so time does not run out while the
        // user is sharing.
        image6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side of its default direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, which happens after onCreate
        // returns, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        // 35 s gives a 35000 ms countdown with a tick every 100 ms; the integer product cannot
        // overflow at this size.
        long timeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressBarValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarValue);

                    timeRemaining = millisUntilFinished;
                } else {

                    cancel(); // Cancelar el temporizador si está pausado o cancelado

                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no user action.
        countDownTimer.start();


        // The interstitial uses the application context. Its listener requests a new ad after each
        // close, so one can be ready the next time the exit dialog shows it.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and also
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and marked for resume. The
        // timer is cancelled directly because no tick may run while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave the screen directly: it pauses and asks through the exit
        // dialog.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Normal end of the countdown: the progress bar is cleared, the enabled cues play, Pause_2
     * opens without a transition animation, and this activity finishes, so Back from the pause
     * screen does not return here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(text + nextExercise);
        }

        Intent intent4 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent4);
        overridePendingTransition(0, 0);
        finish();

    }
//___________________________ADS____________________________//

    private void setUpBottomBanner() {
        // Both ad requests register the same test device id.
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
        // mBottomBanner is set in onCreate even when it is hidden, so pause, resume and destroy
        // reach it either way.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //___________________________DIALOGS_ON______________________________//

    private class DialogCerrarRutina {
        /**
         * Creating an instance builds and shows the dialog; no reference is kept, and the buttons
         * act through the outer activity's fields.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses the dialog without resuming; the
            // countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // Exit returns to the routine list. Only the monthly flag decides whether the
                    // interstitial is shown: the nested calls read flags without using their
                    // results.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(mainIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the running timer at its next tick, so its finish step cannot also open
                    // the pause screen. The dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue here only closes the dialog; the timer is not restarted, so the user still
            // has to press the continue button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
