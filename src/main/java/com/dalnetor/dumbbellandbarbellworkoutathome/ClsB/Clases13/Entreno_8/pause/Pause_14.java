/*
 * Shows a 60-second "get ready" countdown before an exercise, with the exercise's animated GIF
 * read from assets, a title, and buttons to move to the previous or next workout screen. A
 * CountDownTimer ticking every 100 ms updates the seconds label and progress bar. The isPaused and
 * isCanceled flags are shared by the button listeners, lifecycle callbacks and timers, and each
 * timer stops itself at its next tick once either flag is set. timeRemaining lets the continue
 * button start a fresh timer where the old one stopped. When the countdown ends it may whistle and
 * speak the exercise name, depending on settings, then opens MainActivity14 and calls
 * finishAffinity; the bottom banner is loaded, and the interstitial shown on exit, only when the
 * monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Shown from the exit dialog for non-subscribers; the listener set in onCreate requests a new
     * ad each time one is closed.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set when the user leaves through the arrows or the exit dialog; continue clears it, and
     * onStop checks it so a screen being left is not marked for resume.
     */
    private boolean isCanceled = false;
    /**
     * Set by every control that interrupts the countdown; a running timer reads it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last tick, copied by each tick and used by continue as the new
     * timer's length; it stays 0 until a tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds, used both for the timer length and to scale the progress bar.
     */
    private int duration;

    /**
     * Subscription flags live in the private MyPrfDB file (mode 0), not in the default preferences
     * that hold the pito and voz sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed and lets ads
     * load.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Sets up the whole screen: exercise texts, GIF, ads, text-to-speech, the first timer and all
     * button listeners, in that order, so that the views and ttsManager exist before any listener
     * or tick uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView((int) R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        this.ejercicio0Name = getResources().getString(R.string.barra_m8_7);
        this.ejercicioName = getResources().getString(R.string.barra_m8_7);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        // Asset file name, read below and also passed to the detail screen as the gif extra.
        this.ejercicioGif = "barra_m8_7.gif";
        this.ejercicioVideo = "ArEkpNtyN3k";
        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the GIF view stays empty and the rest of the screen still
        // works.
        try {
            byte[] buff = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            this.gifImageView.setBytes(buff);
            this.gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // Tints the exercise icon red with SRC_IN, which keeps the drawable's shape from its alpha
        // but replaces its colours.
        ImageView ejer14 =  findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer14.setColorFilter(color, PorterDuff.Mode.SRC_IN);



        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        // Final copies captured by the info listener and sent to DetailActCls as the titulo, desc,
        // gif and video extras.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                // The countdown is paused before leaving. Because isPaused is already true when
                // onStop runs, resumeOnStart is not armed, so after returning the user must press
                // continue.
                Pause_14.this.gifImageView.stopAnimation();
                Pause_14.this.isPaused = true;
                Intent ejercicio = new Intent(Pause_14.this, DetailActCls.class);
                ejercicio.putExtra("titulo", titu);
                ejercicio.putExtra("desc", des);
                ejercicio.putExtra("gif", g);
                ejercicio.putExtra("video", v);
                Pause_14.this.startActivity(ejercicio);
            }
        });
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set, the banner ends up GONE whatever the
        // other two flags hold; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.duration = Integer.parseInt("60");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar shrinks from the opposite side.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // 60 s × 1000 = 60000 ms.
        final long millisInFuture = (long) (this.duration * 1000);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_14.this.gifImageView.stopAnimation();
                Pause_14.this.isPaused = true;
                new DialogInfoClase9Entreno1(Pause_14.this);
            }
        });
        // Ticks every 100 ms. onFinish runs only if no tick has seen a flag set, so a paused or
        // cancelled screen never moves on by itself.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick, every 100 ms, the timer checks these flags and cancels itself, so
                // a pause takes effect within one tick.
                if (Pause_14.this.isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Whole seconds, rounded down: 59950 ms shows "59".
                Pause_14.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Divides by duration×10 = 600, so 60000 ms gives 100, 30000 gives 50 and 0 gives
                // 0, which is the remaining time as a percentage.
                Pause_14.this.progressBar.setProgress((int) (millisUntilFinished / ((long) (Pause_14.this.duration * 10))));
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Both settings default to true when never set.
                if (Pause_14.this.sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_14.this.getApplicationContext());
                }
                if (Pause_14.this.sharedPref.getBoolean("voz", true)) {
                    Pause_14.this.ttsManager.initQueue(ejercicioName);
                }
                Pause_14.this.progressBar.setProgress(0);
                Intent ejercicio = new Intent(Pause_14.this, MainActivity14.class);
                Pause_14.this.startActivity(ejercicio);
                Pause_14.this.overridePendingTransition(0 , 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from MainActivity14 does not return to this countdown.
                Pause_14.this.finishAffinity();
            }
        }.start();
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_14 pause_14 = Pause_14.this;
                // Opens the exit dialog and pauses the countdown. Dismissing the dialog does not
                // restart it.
                new DialogCerrarRutina(pause_14);
                Pause_14.this.gifImageView.stopAnimation();
                Pause_14.this.isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_14.this.gifImageView.stopAnimation();
                Pause_14.this.isPaused = true;
                // Pauses the countdown, then offers the store link as plain text through a
                // chooser.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Pause_14.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Clears both flags and starts a new timer from timeRemaining. For example, paused at
            // 42300 ms, it counts 42300 ms more and the bar carries on from 70 (42300 / 600,
            // rounded down).
            public void onClick(View v) {
                if (Pause_14.this.sharedPref.getBoolean("voz", true)) {
                    Pause_14.this.ttsManager.initQueue(Pause_14.this.getResources().getString(R.string.sn_weiter));
                }
                Pause_14.this.gifImageView.startAnimation();
                Pause_14.this.isPaused = false;
                isCanceled = false;
                // Resume counting down from where the paused timer stopped
                if (countDownTimer != null) {
                    // Stops any timer still running, for example when continue is pressed without
                    // a pause first. Otherwise two timers would update the views and both would
                    // open MainActivity14.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (Pause_14.this.isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        Pause_14.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                        Pause_14.this.progressBar.setProgress((int) (millisUntilFinished / ((long) (Pause_14.this.duration * 10))));
                        timeRemaining = millisUntilFinished;
                    }

                    // Like the first timer, this one follows the pito and voz settings.
                    public void onFinish() {
                        if (Pause_14.this.sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_14.this.getApplicationContext());
                        }
                        if (Pause_14.this.sharedPref.getBoolean("voz", true)) {
                            Pause_14.this.ttsManager.initQueue(ejercicioName);
                        }
                        Pause_14.this.progressBar.setProgress(0);
                        Intent ejercicio = new Intent(Pause_14.this, MainActivity14.class);
                        Pause_14.this.startActivity(ejercicio);
                        Pause_14.this.overridePendingTransition(0 , 0);
                        Pause_14.this.finishAffinity();
                    }
                }.start();
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only sets the flag; the timer cancels itself at its next tick, so up to one tick of
            // time is not recorded in timeRemaining.
            public void onClick(View v) {
                Pause_14.this.gifImageView.stopAnimation();
                Pause_14.this.isPaused = true;
                if (Pause_14.this.sharedPref.getBoolean("voz", true)) {
                    Pause_14.this.ttsManager.initQueue(Pause_14.this.getResources().getString(R.string.sn_pause));
                }
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Goes back to MainActivity13. isCanceled also keeps onStop from arming a resume for
            // this screen, and finish closes only this activity.
            public void onClick(View v) {
                Pause_14.this.isPaused = true;
                isCanceled = true;
                if (Pause_14.this.sharedPref.getBoolean("voz", true)) {
                    Pause_14.this.ttsManager.initQueue(ejercicio0Name);
                }
                Intent rutina = new Intent(Pause_14.this, MainActivity13.class);
                Pause_14.this.startActivity(rutina);
                Pause_14.this.overridePendingTransition(0 , 0);
                Pause_14.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown and opens MainActivity14 at once, without the
            // whistle.
            public void onClick(View v) {
                Pause_14.this.isPaused = true;
                isCanceled = true;
                if (Pause_14.this.sharedPref.getBoolean("voz", true)) {
                    Pause_14.this.ttsManager.initQueue(ejercicioName);
                }
                Intent rutina = new Intent(Pause_14.this, MainActivity14.class);
                Pause_14.this.startActivity(rutina);
                Pause_14.this.overridePendingTransition(0 , 0);
                Pause_14.this.finish();
            }
        });
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so the next show has one ready.
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                Pause_14.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF. If onStop interrupted a running countdown, it clicks continue, which
     * restarts the timer from timeRemaining and may speak the resume phrase.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown still running, with neither flag set, is stopped and marked for resume. A
     * user's own pause stays in place when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses, instead of leaving at once.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; callers keep no reference. Close,
     * continue and cancelling the dialog only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own background is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView((int) R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // Exit opens the Clase13ActivityEntreno8 screen. The interstitial is shown
                    // only when the monthly flag is false, as with the banner.
                    Pause_14.this.startActivity(new Intent(Pause_14.this.getApplicationContext(), Clase13ActivityEntreno8.class));
                    if (Pause_14.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (Pause_14.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            Pause_14.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        Pause_14.this.mInterstitialAd.show();
                    }
                    // The dialog is then dismissed and this activity finished. The flag stops the
                    // countdown, so it cannot open the next exercise behind
                    // Clase13ActivityEntreno8.
                    Pause_14.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each request marks DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        this.mInterstitialAd.loadAd(
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
    }

    /**
     * Requests the banner and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        this.mBottomBanner.loadAd(
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner; the null check covers a layout with no
     * av_bottom_banner view.
     */
    public void onResume() {
        super.onResume();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }
}
