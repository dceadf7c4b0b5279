/*
 * Runs a 60-second rest countdown between two workout screens, showing the upcoming exercise's
 * name and GIF, a number of seconds and a progress bar. The running timer never stops directly:
 * the buttons and onStop set the shared isPaused and isCanceled flags, and the next tick sees them
 * and cancels itself, leaving timeRemaining at its last value. Continue, which onStart can trigger
 * on its own, builds a fresh timer from timeRemaining. When a timer finishes it optionally
 * whistles and speaks, then opens MainActivity10; the arrows jump to MainActivity9 or
 * MainActivity10. Subscription flags in a private preferences file decide whether the banner and
 * the interstitial shown on exit are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick. Setting it does not stop the timer at once: the next tick sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen through back, next or exit; only continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a rest the user
     * had paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also fixes the divisor for the progress value, so progress is a
     * percentage of the full rest.
     */
    private int duration;
    /**
     * Kept apart from the default preferences that hold the sound options; it stores subscription
     * flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB"; //preference file name
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    /**
     * Opened in private mode (0) from the application context, so every call reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a product counts as subscribed only after its flag has been
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when stepping back to the previous screen, while ejercicioName is spoken when the
        // rest ends or when skipping forward.
        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        String ejerName = ejercicioName;
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejerName);

        // If the asset cannot be read, the IOException is caught and the view gets no bytes; the
        // rest of setup still runs.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] x = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(x);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejercicio10Image = findViewById(R.id.ejer10);
        ejercicio10Image.setImageResource(R.drawable.ic_ejercicios);
        int ContextColor10 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicio10Image.setColorFilter(ContextColor10, PorterDuff.Mode.SRC_IN);

        ImageView imageBoton = findViewById(R.id.image);
        imageBoton.setImageResource(R.drawable.clases_b_15);

        // Copied into final locals so the anonymous listener can capture them as extras for the
        // detail screen.
        final String titulo = ejerName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Because the timer is paused before the detail screen opens, onStop does not arm
                // resumeOnStart, so on return the rest waits for continue.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // An ad is loaded into the banner only when the stored monthly flag is false; whenever it
        // is true the banner is hidden.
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

        // The sound options live in the default preferences, and their keys pito and voz both
        // count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, which gives 60000 ms for the first timer.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Started here so that onFinish and the buttons can queue speech later.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMs = (duration) * 1000;
        ImageView threePointButtonView = findViewById(R.id.buttonInfoClases);
        threePointButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the rest is paused first and resumes only
                // through continue.
                DialogInfoClase15 info = new DialogInfoClase15(Pause_10.this);
            }
        });

        // The first timer receives the full 60000 ms and 100 as its step; both the ticks and the
        // finish rely on the flags and fields shared with the buttons.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 gives 50, and
                    // anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs only when the countdown ends on its own, because a paused or canceled timer
            // cancels itself on its next tick.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent ap3 = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(ap3);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back cannot return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog is shown with the timer paused, and closing it without exiting
                // leaves the rest paused until continue.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser, so the user picks the target app;
                // the timer is paused first.
                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                String textToSend = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last recorded time, not the full rest, while duration stays 60
                // so progress still measures the full interval: 25000 ms left gives 25000 / 600 =
                // 41.
                long durationMs = (timeRemaining);
                // Cancelling the old timer before replacing it keeps two timers from updating the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMs, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent ap3 = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(ap3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speech only announces the pause; the timer actually stops on its next tick,
                // when it sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm a resume; finish() closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ej0 = ejercicio0Name;
                    ttsManager.initQueue(ej0);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView proximo = findViewById(R.id.right);
        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag handling as the back arrow, but it opens the screen that the finished
                // rest would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded once here and reloaded after each close by the listener, so an ad can be ready
        // each time the exit dialog calls show().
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
        // Runs on every start, including the first, because onStop stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its speech, flag reset and timer rebuild from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running gets marked for resumption; a screen already
        // paused or being left is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the rest.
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
        // Frees the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its listeners reach the activity's fields, the interstitial and
     * startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting goes back to the workout's main screen, and setting isCanceled stops
                    // the paused timer from ever resuming here.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the stored monthly flag is false.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only closes the dialog; the timer stays paused until continue is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
