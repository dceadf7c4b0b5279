/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF loaded from assets, counts
 * down 55 seconds on a label and a progress bar, and on finish plays a whistle and speaks
 * ejercicioName if the default preferences allow, then opens M2. Pause, close, back, left and
 * right all work through the shared isPaused and isCanceled flags: the running timer checks them
 * on every tick and cancels itself once either is set. Continue builds a fresh timer from
 * timeRemaining, and onStop/onStart use resumeOnStart to resume a countdown that the system
 * interrupted. A banner and an interstitial ad are loaded unless the monthly subscription flag is
 * set in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It is also the divisor (duration * 10) that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; the timer does not stop at once but cancels
     * itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (left, right, or quitting from the dialog), so onStop does not
     * arm resumeOnStart for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick, so it lags the real value by at most
     * one 100 ms interval; continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Private-mode file that holds the subscription flags, separate from the default preferences
     * that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An unknown key reads as false, so a user with no stored flags is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and returns only after the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView)
                findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts
                // at its next tick and waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(P2.this);
            }
        });
ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(
                R.string.z15);
        ejercicioDesc = getResources().getString(
                R.string.Desc_z15);
ejercicioGif = "z15.gif";

ejercicioVideo = "SzlE8B9SV6U";
((ImageView)
        findViewById(R.id.ejer11)).setVisibility(ImageView.GONE);
((ImageView) findViewById(R.id.ejer12)).setVisibility(ImageView.GONE);
((ImageView)
        findViewById(R.id.ejer13)).setVisibility(ImageView.GONE);
((ImageView)
        findViewById(R.id.ejer14)).setVisibility(ImageView.GONE);
((ImageView)
        findViewById(R.id.ejer15)).setVisibility(ImageView.GONE);
        String titulo = ejercicioName;
((TextView)
        findViewById(R.id.titulo)).setText(titulo);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory; an IOException is swallowed, so a missing asset leaves
        // the view blank while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();} catch (IOException ex) { }
        ImageView ejercicio = findViewById(R.id.ejer2);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the red color.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Copied into locals because the anonymous listener can only capture effectively final
        // variables. desc holds the title and gif holds the description; the extra keys below pair
        // them with the matching names.
        String desc = ejercicioName;
        String gif = ejercicioDesc;
        String gifimage = ejercicioGif;
        String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener
                (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", desc);
                intent.putExtra("desc", gif);
                intent.putExtra("gif", gifimage);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; otherwise setUpBottomBanner loads an
        // ad into it.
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
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 55-second exercise.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it drains toward the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 55 * 1000 = 55000 ms, ticking every 100 ms.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: once either flag is set, the next tick cancels
                // this timer and leaves timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 54950 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 55000 / 550 = 100 at the start, 27500 / 550 = 50 halfway, and it falls
                    // toward 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // "pito" and "voz" both default to true when never set.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String trainingNameTTS = ejercicioName;
                    ttsManager.initQueue(trainingNameTTS);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M2 is
                // left alone on top.
                finishAffinity();
            }
        }.start();
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close opens the confirmation dialog and pauses; the countdown resumes only
                // through continue.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share sent through the system chooser; the countdown pauses first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        ((ImageView)
                findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue announces sn_weiter when voice is on, then restarts the animation and
                // clears both flags.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguienteTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The replacement timer runs only for the time left, e.g. paused at 30400 ms, it
                // counts 30400 ms.
                long countDownInterval = timeRemaining;
                // isPaused was just cleared, so an old timer left running would keep ticking and
                // would also fire its own onFinish; cancelling it leaves one timer driving the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownInterval, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still measured against the full duration, so a resumed
                            // bar carries on from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String trainingNameTTS = ejercicioName;
                            ttsManager.initQueue(trainingNameTTS);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); }
        });
        ((ImageView)
                findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself; the timer's own tick check stops it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaTTS);
                }
            }
        });
        ((ImageView)
                findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume.
                // finish() closes only this screen, unlike the finishAffinity used on completion.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre0 = ejercicio0Name;
                    ttsManager.initQueue(nombre0);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView)
                findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right skips ahead to M2 exactly as completion would, but without the whistle and
                // with finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading when the ad closes keeps a fresh interstitial ready for the next quit.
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
        // The GIF restarts every time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks sn_weiter when voice is on and
            // restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a countdown the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of closing the screen, and pauses the countdown.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The device identified by DEVICE_ID is registered to receive test ads for this request.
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
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Constructing it builds and shows the dialog; no reference is kept, so its buttons act
     * directly on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, an outside touch or back press dismisses the dialog and leaves the
            // countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonImageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonNoButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSiButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Quitting closes the task's activities, opens Clase6Nivel2Entreno14, and shows the
            // interstitial unless the monthly flag is set; only that flag decides.
            buttonNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as abandoned so onStop does not arm resumeOnStart.
                    isCanceled = true;
                }
            });
            // Stay only dismisses the dialog; the countdown remains paused until continue is
            // pressed.
            buttonSiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
