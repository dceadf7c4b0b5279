/*
 * Runs one timed exercise screen of a superset workout: it shows the exercise's animated GIF from
 * assets and a 35-second countdown, then moves to a pause screen. onCreate wires the buttons and
 * starts the first countdown; each timer's onTick checks the shared isPaused and isCanceled flags
 * and cancels itself once either is set, and the continue button builds a new timer from the saved
 * timeRemaining. onStop and onStart use resumeOnStart to freeze a running countdown when the
 * screen is hidden and restart it on return. Voice cues go through TTSManager when the "voz"
 * preference is on, and ads appear unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class MainActivity7 extends AppCompatActivity {

    /**
     * Added as a test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created near the end of onCreate; the listeners that use it only run on later clicks, so it
     * is set by then.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it sets the starting milliseconds and also scales the
     * progress bar.
     */
    private int duration;
    /**
     * Pause and navigation actions only raise this flag; the running timer notices it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart to press
     * continue.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags, separate from the default preferences that store "voz" and
     * "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        return getPreferenceObject().getBoolean(itemSKU, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemSKU, purchased).commit();
    }

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The chained assignments fill both the final locals captured by the click listeners and
        // the fields read later for voice cues.
        final String titulo = ejercicioName = getResources().getString(R.string.man_m9_8);
        final String desc = ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
        final String gif = ejercicioGif = "man_m9_8.gif";
        final String video = ejercicioVideo = "mHP-xpV4-7M";
        // Name announced when moving forward to Pause_8, either from the right arrow or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m9_5);

        ((ImageView) MainActivity7.this.findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) MainActivity7.this.findViewById(R.id.titulo)).setText(titulo);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened
        // the view stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ((ImageView) MainActivity7.this.findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Flagging the pause before startActivity means onStop sees isPaused and schedules
                // no resume, so the countdown stays stopped until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed duration of 35 seconds for this exercise.
        duration = Integer.parseInt("35");
        ((ImageView) MainActivity7.this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so no reference is kept.
                new DialogInfoSuperSet(MainActivity7.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is stored the banner is hidden, and the
        // inner yearly checks hide it again; otherwise a banner is requested.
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

        ((ImageView) MainActivity7.this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks run; a set flag would make it
                // cancel on its first tick.
                isCanceled = false;
                // This is a new timer that starts from the last tick's remaining time, because the
                // paused timer is cancelled and cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, the same interval as the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, e.g. 34999 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales milliseconds to a 0–100 value: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) MainActivity7.this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; it stops itself on its next tick, about 100 ms
                // later, leaving timeRemaining at that tick's value.
                isPaused = true;
            }
        });

        ((ImageView) MainActivity7.this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are raised before finishing, so the timer cancels itself on its next
                // tick and onStop schedules no resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String full = text + ejercicioName;
                    ttsManager.initQueue(full);
                }
                // The left arrow goes to Pause_7 and announces the current exercise; the right
                // arrow and the end of the countdown go to Pause_8 and announce the next one.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animation resources make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) MainActivity7.this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String full = text + ejercicioNext;
                    ttsManager.initQueue(full);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) MainActivity7.this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself on construction; the countdown is held by isPaused while
                // it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) MainActivity7.this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as progress falls it empties from the
        // opposite end.
        progressBar.setRotation(180);

        textView = ((TextView) MainActivity7.this.findViewById(R.id.timer));
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms for the first timer.
        int millisInFuture = duration * 1000;
        int countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        // Loading a fresh ad after each close keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, but the countdown resumes only if onStop froze a
        // running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; a paused or cancelled one
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and the countdown stays paused while
        // the dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit dialog entirely in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog cuadrodialogo;
            cuadrodialogo = new Dialog(context);
            cuadrodialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close button; the timer stays paused
            // until continue is pressed on the main screen.
            cuadrodialogo.setCancelable(true);
            cuadrodialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadrodialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) cuadrodialogo.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) cuadrodialogo.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) cuadrodialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadrodialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout list, shows the interstitial when the monthly flag is
                    // not stored, then ends this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                        mInterstitialAd.show();
                    // Marks the exit so onStop, which runs after finish, does not schedule a
                    // resume.
                    isCanceled = true;
                    cuadrodialogo.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing alone does not restart the countdown; the screen's continue
                    // button does that.
                    cuadrodialogo.dismiss();
                }
            });

            cuadrodialogo.show();
        }
    }

    /**
     * Filled in onCreate and read by the voice cues of the arrows and of onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Called from onFinish of whichever timer is running; the bar is cleared here because the last
     * tick may leave it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String full = text + ejercicioNext;
            ttsManager.initQueue(full);
        }
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with the test device added; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder = builder.addTestDevice(DEVICE_ID);
        AdRequest request = builder.build();
        mBottomBanner.loadAd(request);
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
        // The banner's pause, resume and destroy follow the activity lifecycle so it stops work
        // while the screen is not visible.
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
     * Used for the first load in onCreate and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
