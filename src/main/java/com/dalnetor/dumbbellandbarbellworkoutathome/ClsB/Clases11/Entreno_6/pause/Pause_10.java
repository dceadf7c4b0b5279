/*
 * Runs a 60-second rest countdown before the next exercise, showing its GIF, name and a link to
 * its details, then opens MainActivity10 when the count reaches zero. onCreate fills the screen
 * and calls startDialog, which builds the timer and wires the controls. The timer callbacks and
 * button listeners share isPaused, isCanceled and timeRemaining: pausing only sets a flag and the
 * next tick cancels the timer, while resuming builds a new timer from the last remembered
 * remaining time. onStop and onStart use resumeOnStart to halt a running count while the screen is
 * hidden and restart it on return. The banner and the exit interstitial are shown only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    // Shared preferences file name
    public static final String PREF_FILE = "MyPrfDB";

    // SharedPref
    private SharedPreferences sharedPref;

    // The total amount of time in seconds for this particular timer
    private int duration;

    // The progress bar, which will represent the time elapsed and remaining
    private ProgressBar progressBar;

    // The timer text view
    private TextView textView;
    /**
     * Created and initialised in startDialog, then used to queue the spoken cues for pause, resume
     * and exercise names.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the controls that interrupt the rest (pause, info, detail, share, close, back key,
     * back and next). A running timer checks this flag on each tick and cancels itself, so the
     * count stops at its next tick rather than at the tap.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or through the exit dialog's leave button. Like
     * isPaused, it makes the next tick cancel the timer; it also stops onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last remaining milliseconds written by a tick that was still running; it stays 0
     * until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count. A count the user had already paused is
     * not marked, so it stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;

    // For ejercicio name
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the preceding exercise, spoken when the back control returns to MainActivity9.
     */
    String ejercicio0Name;

    // For InterstitialAd
    private InterstitialAd mInterstitialAd;
    // For Anuncio
    private AdView mBottomBanner;
    // For Test devices
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // For GifImageView
    private GifImageView gifImageView;
    // For Preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This PREF_FILE store holds the subscription flags and is
        // separate from the default preferences that startDialog reads for the whistle and voice
        // settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a device with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its success result is dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means rotating the device does not recreate the activity, which would
        // run startDialog again and restart the count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Paso ejercicio name y desc y gif y video
        ejercicio0Name = this.getResources().getString(R.string.man_m6_3);
        ejercicioName = this.getResources().getString(R.string.man_m7_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_1);
        // The same asset name is used for this screen's GIF and is passed to the detail screen
        // through the intent.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        // Ejercicio numero
        TextView ejerNum = findViewById(R.id.titulo);
        ejerNum.setText(ejercicioName);

        // Paso el gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the view stays without a GIF;
        // onStart still calls startAnimation on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Ejercicio 10
        ImageView ej10 = findViewById(R.id.ejer10);
        ej10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ej10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen dialogo informativo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        // Button Detalle
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the count. Because isPaused is already true when
                // onStop runs, the count is not resumed automatically on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Call Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads an ad into it.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The countdown starts straight away, so the rest begins as soon as the screen is created.
        startDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first display and on every return, restarting the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener, so an automatic resume also speaks the resume
            // cue and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is interrupted. Stopping it keeps the timer from
        // reaching onFinish and opening the next screen while this one is hidden.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Animar Warning dialog
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void startDialog() {

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; both the timer length and the progress scale are derived from
        // it.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress falls
        // toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60,000 ms, counted down in 100 ms steps.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Button Info
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_10.this);
            }
        });

        // Timer
        if (countDownTimer != null) {
            // Cancels any earlier timer so that only one countdown drives the display.
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long remainingTimeInMillis) {
                // A tick after a pause or cancel stops this timer instead of updating the display,
                // leaving timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 59,950 ms shows 59.
                    textView.setText(String.valueOf(remainingTimeInMillis / 1000));
                    // The divisor is duration*10 = 600, so 60,000 ms gives 100, 30,000 ms gives 50
                    // and 599 ms gives 0; the result is the percentage of the rest still left.
                    int progress = (int) (remainingTimeInMillis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTimeInMillis;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle ("pito") and voice ("voz") cues are on by default when the user has
                // never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that opens right after this, in MainActivity10.
                    ttsManager.initQueue(text);
                }

                // Cambio el progressbar
                progressBar.setProgress(0);
                // Volver al acticity
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back in MainActivity10 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animar Warning dialog
                new DialogCerrarRutina(Pause_10.this);
                // Same as the back key: the exit dialog opens and the count pauses.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count, and it stays paused after the chooser closes until the
                // user presses resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes by cancelling the live timer and starting a new one from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // Starts from the last tick's value rather than from duration, so a count paused
                // at 42,300 ms continues from 42,300 ms. duration still sets the progress divisor,
                // so the bar stays on the same 0–100 scale.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long remainingTimeInMillis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTimeInMillis / 1000));
                            int progress = (int) (remainingTimeInMillis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTimeInMillis;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer: cues, an empty bar, the next
                        // exercise screen, then finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Cambio el progressbar
                        progressBar.setProgress(0);
                        // Volver al acticity
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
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
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes any pending tick cancel the timer, so it cannot reach onFinish
                // after this screen has left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Volver al acticity
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so earlier activities in the task stay on the
                // back stack.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead opens the same next screen that onFinish would reach, announcing
                // the same name.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Volver al acticity
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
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

    /**
     * An inner class, so its buttons can reach the activity's flags, preferences, interstitial and
     * finish; constructing it shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context con) {
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Leaving opens Clase11ActivityEntreno6; the interstitial is shown only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that a tick still pending cancels the timer instead of
                    // running onFinish and opening the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves isPaused as the caller set it, so the count
                    // stays stopped until resume is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device with this hashed ID as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns to the app after tapping the ad.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the banner pauses, resumes and is destroyed along with the activity; this
        // also runs when the banner was hidden and never loaded.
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

}
