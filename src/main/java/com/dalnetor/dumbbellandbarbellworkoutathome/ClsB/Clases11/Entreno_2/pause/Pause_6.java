/*
 * Runs a 60-second rest countdown before one workout exercise, showing its title, animated GIF, a
 * progress bar and the seconds left, then opens MainActivity6 when the time runs out. The timer is
 * a CountDownTimer that ticks every 100 ms and cancels itself on the next tick once isPaused or
 * isCanceled is set, so every pause, dialog and navigation handler stops it by setting those
 * flags. Resuming builds a new timer from timeRemaining, the value saved by the last tick. onStop
 * and onStart pause and resume it across visibility changes. Subscription flags in the MyPrfDB
 * preferences decide whether the banner and interstitial ads are shown.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * Read by each tick; once true, the running timer cancels itself within about 100 ms.
     * Continuing is the only handler that sets it back to false.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving the screen by navigation or the exit dialog, so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;

    private TextView textView;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private int duration;

    private ProgressBar progressBar;

    /**
     * Last millisUntilFinished seen by a tick. It is the start value for the timer that the
     * continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Opens the MyPrfDB file in private mode (0), which holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemId) {
        return getPreferenceObject().getBoolean(ItemId, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String ItemId, boolean PurchaseValueToPref) {
        getPreferenceEditObject().putBoolean(ItemId, PurchaseValueToPref).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.barra_m2_3));

        ejercicioName = (getResources().getString(R.string.barra_m2_3));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m2_3));
        ejercicioGif = ("barra_m2_3.gif");
        ejercicioVideo = ("HTWaWHZBueY");

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the exercise GIF from assets as raw bytes. If the asset cannot be read, the
        // exception is ignored and the view stays without an animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture the exercise data.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen only stops the animation and flags the pause. The
                // timer then cancels on its next tick, and since isPaused is already true, onStop
                // does not arm a resume, so the user must press continue when coming back.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent in = new Intent(Pause_6.this, DetailActCls.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", description);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set. The inner checks for the other
        // subscription flags only hide it again, so only the monthly flag decides between hiding
        // and loading.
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

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences hold the user's sound settings: "pito" for the whistle and "voz" for
        // spoken cues, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms for the whole rest period.
        final long milliSeconds = this.duration * 1000;

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 cdd = new DialogInfoClase9Entreno2(Pause_6.this);
            }
        });

        // Ticks every 100 ms. A tick shows whole seconds left, so 59999 ms shows 59. Progress is
        // millisUntilFinished / (duration × 10) = millisUntilFinished / 600, which gives 100 at
        // 60000 ms, 50 at 30000 ms and 0 at the end.
        countDownTimer = new CountDownTimer(milliSeconds,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() here is the timer's own, so a flag set anywhere in the activity stops
                // the countdown without holding a reference to the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                boolean whistleOn = sharedPref.getBoolean("pito", true);
                if (whistleOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String ejercicioTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioTTS);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cancel = findViewById(R.id.buttonClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows the exit dialog and pauses. Dismissing that dialog does not
                // resume, so the continue button is still needed to restart the countdown.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Continue is also triggered from onStart after the activity was hidden while running.
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String ActTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ActTTS);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                final long milliSeconds = timeRemaining;

                // Cancels any timer still alive, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // A pause at 42300 ms resumes at 42300 ms, so the progress bar continues at 70
                // instead of restarting at 100.
                countDownTimer = new CountDownTimer(milliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean whistleOn = sharedPref.getBoolean("pito", true);
                        if (whistleOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTTS = ejercicioName;
                            ttsManager.initQueue(ejercicioTTS);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer object itself stops on its next tick, and
                // timeRemaining keeps the last ticked value for resuming.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String ActTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ActTTS);
                }
            }
        });

        // Goes back to the previous exercise screen and speaks ejercicio0Name. Both flags are set
        // so the timer cancels and onStop leaves no pending resume.
        ImageView anterior = (ImageView)findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String ActTTS = ejercicio0Name;
                    ttsManager.initQueue(ActTTS);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest and opens MainActivity6 right away. This differs from the timer's own
        // finish: it uses finish instead of finishAffinity and plays no whistle.
        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String ejercicioTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioTTS);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is only shown from the exit dialog for non-subscribers. After it is
        // closed, the listener loads a new one so the next show has an ad ready.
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
        // Restarts the GIF each time the activity becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the resume runs once per stop and start
        // cycle. The click also speaks the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer arms the automatic resume. If the user had paused or left, the
        // screen stays paused when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is all
     * a caller needs to do. The close and continue buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

                    // Leaving opens the workout's main screen. The interstitial is shown only when
                    // the monthly flag is unset; the nested checks below it have no effect.
                    Intent intent0 = new Intent(getApplicationContext(), Clase11ActivityEntreno2.class);
                    startActivity(intent0);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so that onStop, which runs after this, does
                    // not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Each call sends a fresh ad request to the same interstitial object, replacing what it held.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. Its listener callbacks are empty, so the
     * banner's load result changes nothing on this screen.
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
     * Forwards the activity's lifecycle to the banner. The null check covers the case where
     * onCreate did not get as far as assigning it.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
