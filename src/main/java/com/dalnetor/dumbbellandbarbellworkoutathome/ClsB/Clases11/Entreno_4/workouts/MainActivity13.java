/*
 * Runs one timed exercise screen: it plays an animated GIF from assets and counts down 35 seconds
 * with a number and a progress bar. When time runs out it moves on to the Pause_14 screen. Every
 * control acts through the shared flags isPaused and isCanceled, which the running CountDownTimer
 * checks on each 100 ms tick before cancelling itself. Resuming builds a fresh timer from the
 * saved timeRemaining. Subscription flags in a private preferences file decide whether ads load,
 * and the default preferences "voz" and "pito" switch the spoken prompts and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    //SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Looks up the file again on each call, so reads see whatever was last committed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription counts
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Shared by both timer instances and all click handlers: any tick that finds either flag true
     * cancels its own timer, and setting a flag is how the controls stop the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. Ticks refresh it about every 100
     * ms, and continuar restarts from it, so it serves as the resume point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart restarts it; a countdown the
     * user paused stays paused after coming back.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //force to lock in a portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);

        // Asset file name opened below; it is also handed to DetailActCls together with the video
        // id.
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        ejercicioNext = getResources().getString(R.string.barra_m3_12);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory and feeds the bytes to the view; if the asset cannot be
        // opened, the view is left without an animation.
        try {
            java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imgbytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imgbytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new OnClickListener() {
            // Opening the detail screen pauses the countdown. Because isPaused is already true
            // when onStop runs, the timer is not resumed on return, and the user has to press
            // continuar.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" and "pito" switches; a missing key counts as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; it sets both the total countdown and the progress
        // scale.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider datos = new DialogInfoWeider(MainActivity13.this);
            }
        });

//      AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; only when it is unset is an ad
        // requested.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset isCanceled when starting the CountDownTimer
                long remainingTime = timeRemaining;
                // Cancels the previous timer before creating the new one, so two timers never tick
                // together and overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, but it starts from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the full time to 100. With duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50, and
                            // anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update timeRemaining
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume by voice when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String rsp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rsp);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF, speaks and sets the flag. The timer cancels itself on its
                // next tick, and timeRemaining keeps the last value written.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String rsp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rsp);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finish(), so any tick still pending cancels instead of
                // touching views. The user then goes to Pause_13 with no transition animation.
                isPaused = true;
                isCanceled = true; // Set isCanceled to true when canceling the CountDownTimer
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String tiempo = ejercicioName;
                    ttsManager.initQueue(pausa + tiempo); //Ejercicio a Continuar
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leads to Pause_14, the same screen reached when the countdown runs out.
                isPaused = true;
                isCanceled = true; // Set isCanceled to true when canceling the CountDownTimer
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String tiempo = ejercicioNext;
                    ttsManager.initQueue(pausa + tiempo); //Ejercicio a Continuar
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the helper shows the exit dialog at once; the countdown stays paused
                // whichever button the user picks.
                DialogCerrarRutina datos = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Assigned before the first timer starts, because onTick writes to it. The 180 degree
        // rotation makes the falling progress value drain from the opposite side.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // Also assigned before the timer starts, since every tick writes the remaining seconds
        // here.
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached but before any of them can run, because clicks
        // are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, counted down in 100 ms ticks.
        long totalDuration = duration * 1000; // Convert duration to milliseconds
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update timeRemaining
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

//      Anuncio
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

//  Animacion de Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts by simulating a tap on continuar, which reuses timeRemaining, the GIF restart
        // and the voice prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. The timer is cancelled directly here
        // rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

//  Cerrar Rutina
    @Override
    public void onBackPressed() {
        // super is not called, so pressing back opens the exit dialog instead of closing the
        // activity.
        DialogCerrarRutina datos = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, plays the whistle and announces the next exercise according to the
        // preferences, then replaces this screen with Pause_14.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String tiempo = ejercicioNext;
            ttsManager.initQueue(pausa + tiempo); //Ejercicio a Continuar
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

//  AdBanner
    private void setUpBottomBanner() {
        // Requested only for users without the monthly flag; the listener callbacks do nothing.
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
        // Forwards the activity lifecycle to the banner; onPause and onDestroy do the same.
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

//  Intertitial Ad
    private void requestNewInterstitial() {

        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

//  Dialogos
    private class DialogCerrarRutina {
        /**
         * Constructing an instance builds and shows the dialog straight away; callers keep no
         * reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog only dismisses it; the timer stays paused until continuar is
            // pressed.
            cerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen before finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno4.class));
                    // Users with the monthly flag see no interstitial; all others get one on
                    // leaving.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show(); //Anuncio
                    }
                    // Set before finish() so that no later tick updates views or reaches
                    // onCountdownFinish.
                    isCanceled = true; // Set isCanceled to true when canceling the CountDownTimer
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismisses the dialog but leaves the countdown paused.
            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
