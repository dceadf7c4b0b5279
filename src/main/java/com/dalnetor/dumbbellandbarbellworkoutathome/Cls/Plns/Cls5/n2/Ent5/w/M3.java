/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's looping GIF, a
 * 45-second countdown with a seconds label and progress bar, optional spoken cues, and a banner
 * plus an interstitial ad for users without the monthly subscription flag. A countdown starts in
 * onCreate. Pause, info, close, share, back and navigation handlers never stop the timer directly;
 * they set isPaused or isCanceled, and the running timer cancels itself on its next tick. Resuming
 * builds a fresh timer from timeRemaining. Finishing or pressing right opens P4, left opens P3,
 * and exiting returns to C5N2E5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, detail, share, close, back and onStop; checked on every tick. It stays
     * true until the continue button clears it, so a paused exercise does not resume by itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, exit); it stops the timer like isPaused
     * and also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Written on each running tick, so after a pause it holds the last shown time and becomes the
     * length of the next timer. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so onStart restarts only countdowns the
     * user did not pause.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it gives both the total milliseconds and the progress divisor.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * "voz" and "pito" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the SKU key was never saved, so users with no stored flag get ads.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);

    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView imageViewInfoEjer = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info dialog does not reset the timer; the pause flag halts it within one
                // tick and the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno5(M3.this);

            }
        });

        // ejercicioNext is spoken only when moving forward, by the right button or at the end of
        // the countdown.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes a byte array rather than
        // a stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // GIF stays empty if the asset can't be read
        }

        // Snapshot of the exercise fields, captured by the click listener below and sent as extras
        // to the detail screen.
        String tituloText = ejercicioName;
        String descText = ejercicioDesc;
        String gifText = ejercicioGif;
        String videoText = ejercicioVideo;

        ImageView ejIcon = findViewById(R.id.ejer3);
        ejIcon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", tituloText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifText);
                intent.putExtra("video", videoText);
                startActivity(intent);
            }
        });

        // Default preferences hold the voice ("voz") and whistle ("pito") toggles; both count as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds gives a total of 45000 ms and a progress divisor of 450.
        duration = Integer.parseInt("45");

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly key is false; otherwise it stays hidden and no ad
        // request is made.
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

        //Empezar / continuar timer
        final ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked value; for example, a pause at 20400 ms resumes
                // with a 20400 ms countdown, shown as 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and the other buttons stop the timer through these flags. It stops
                        // up to 100 ms after a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds left divided by duration*10: 45000/450
                            // gives 100, 22500/450 gives 50, and the last second gives values near
                            // 0.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            // Updated only on live ticks, so the cancelling tick after a pause
                            // does not overwrite the value to resume from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume phrase is also spoken when onStart restarts the timer through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //Pausar timer
        final ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // The timer keeps running until its next tick (at most 100 ms) sees this flag and
                // cancels.
                isPaused = true;
            }
        });

        //Izquierda
        final ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the old timer cancels itself and onStop does not arm a
                // resume on this finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name, while moving forward
                    // announces ejercicioNext.
                    textToSpeak = textToSpeak + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animation resources make the swap to the neighbouring exercise instant.
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Derecha
        final ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak = textToSpeak + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //btn Cerrar
        final ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Building the dialog shows it at once; the timer is paused while it is open.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //btn Compartir
        final ImageView imageViewCompartir = (ImageView) findViewById(R.id.buttonShare);
        imageViewCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The chooser lets the user pick which app receives the fixed share text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so as progress falls it empties toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is set up here, before the user can tap any button that queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // The first countdown starts as soon as the screen is created, without waiting for the
        // continue button; its tick logic matches the resume timer.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }

        }.start();

        //Nuevo intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each close so one can be ready for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //GIF animation
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its handler, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a user-paused or leaving
        // screen is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the timer and GIF.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(M3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog used by both the close button and back; it needs the outer activity to
     * finish, navigate, show the ad and set flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap keeps the exercise paused, like the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task, then the
                    // plan's home screen starts on its own.
                    finishAffinity();
                    Intent startHomeActivity = new Intent(getApplicationContext(), C5N2E5.class);
                    startActivity(startHomeActivity);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown on exit only when the monthly subscription key
                        // is false, the same check that decides the banner.
                        mInterstitialAd.show();
                    }

                    // Stops any remaining timer ticks and prevents onStop from arming a resume
                    // while the activity finishes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end-of-countdown path for both timers: reset the bar, play the optional whistle and
     * voice cue, then replace this screen with the next exercise.
     */
    private void onCountdownFinish() {
        // Reset explicitly because the last tick before finishing can leave a small nonzero value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak = textToSpeak + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        // Like the right button, it moves to P4 without a transition and finishes this screen so
        // back does not return to a finished exercise.
        this.overridePendingTransition(0, 0);
        finish();
    }

    //Banner methods Start
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; it is called only for users without the monthly flag.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity's resume, pause and destroy calls so its ad refresh
            // stops while the screen is hidden and is released at the end.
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
     * Loads the next interstitial with the same test-device request; it runs once in onCreate and
     * again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
