/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF from
 * assets, counts down a fixed 35 seconds with a progress bar and spoken cues, then replaces itself
 * with a pause screen. A CountDownTimer drives the display, and the shared flags isPaused and
 * isCanceled are how buttons and lifecycle callbacks mostly halt it: the running timer checks them
 * on each tick and cancels itself. Resuming never restarts the old timer; it builds a new one from
 * timeRemaining. Banner and interstitial ads are shown unless the monthly subscription flag in the
 * private preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Added as a test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    /**
     * Exercise length in seconds; it sets the timer length and the divisor used to turn remaining
     * milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by controls that halt the countdown; the running timer sees it on its next tick, within
     * about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; onStop only arms an automatic resume when neither this
     * nor isPaused is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the play button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it by clicking play.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so an absent flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String sub) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sub, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(final String sub, boolean val) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(sub, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a new timer from the full duration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.barra_m3_15);
        // Final copies so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView aux = findViewById(R.id.titulo);
        aux.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory for the view; if the asset cannot be opened,
            // the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // isPaused is set before the detail activity covers this one, so onStop does not arm an
        // automatic resume and the countdown waits for play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the timer below runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        ImageView click_info = findViewById(R.id.buttonInfoClases);
        click_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClase9Entreno3(MainActivity3.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; only when it is false is a
        // banner ad requested.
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
        ImageView B_play = findViewById(R.id.continuar);
        // Cancels any existing timer first so two timers never tick at once. Both flags are
        // cleared before the new timer starts, because its first tick would otherwise cancel it.
        B_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long t = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division shows whole seconds, e.g. 34999 ms left displays 34.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // ms / (duration × 10) maps the run onto 0–100: with 35 s, 35000/350 = 100
                        // at the start and 17500/350 = 50 halfway.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting defaults to true, so cues are spoken unless it has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String m = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(m);
                }
            }
        });
        ImageView B_pausa = findViewById(R.id.pausa);
        B_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag: the timer stops on its next tick, and timeRemaining keeps
                // the last ticked value for the play button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String m = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(m);
                }
                isPaused = true;
            }
        });
        ImageView B_left = findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop arms no resume before finish. It announces
        // the current exercise name and opens Pause_3, while the right button and the end of the
        // countdown announce the next exercise and open Pause_4.
        B_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String m1 = getResources().getString(R.string.pausa);
                    final String m2 = ejercicioName;
                    ttsManager.initQueue(m1 + m2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView B_right = findViewById(R.id.right);
        B_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String m1 = getResources().getString(R.string.pausa);
                    final String m2 = ejercicioNext;
                    ttsManager.initQueue(m1 + m2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView B_cerrar = findViewById(R.id.buttonClose);
        B_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not used further.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView B_share = findViewById(R.id.buttonShare);
        B_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first, because the chooser covers the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // The progress bar, timer text and TTS manager are set up before the first timer starts,
        // since its ticks update these views and the button handlers speak through the manager.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar appears to drain from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run over the full duration, ticking every 100 ms; its tick body is the same as the
        // one the play button builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading whenever the ad is closed keeps a fresh interstitial ready for the next
        // show().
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog: the close and continue buttons only dismiss it, leaving the
     * countdown paused until play is pressed, while Salir leaves the workout.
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
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the Clase10ActivityEntreno7 screen; the interstitial is shown
                    // only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left before finish, so onStop does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish. It empties the bar, plays the whistle when the pito
     * setting is on (default true), announces the next exercise, then replaces this screen with
     * Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String m1 = getResources().getString(R.string.pausa);
            final String m2 = ejercicioNext;
            ttsManager.initQueue(m1 + m2);
        }
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad; the listener callbacks are empty, so load and close events change
     * nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest ar = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ar);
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
     * Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
     * together with the screen.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads the next interstitial ad; called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest ar = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(ar);
    }
}
