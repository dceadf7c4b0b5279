/*
 * Runs one timed exercise screen in a giant-set workout. It shows the exercise's animated GIF from
 * assets and counts down 35 seconds with a number and a progress bar, then moves on to a pause
 * screen. Click handlers, lifecycle methods and two countdown timers share the isPaused and
 * isCanceled flags and timeRemaining: handlers pause by setting a flag, the running timer cancels
 * itself on its next tick, and resuming builds a new timer from timeRemaining. Skipping left or
 * right, or the countdown ending, speaks a cue when the "voz" preference allows, opens Pause_7 or
 * Pause_8 and finishes this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here as a test device, so requests from a device with a
     * matching id get test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * These exercise fields are set once in onCreate from string resources and literals;
     * ejercicioName is spoken when going back, ejercicioNext when going forward or finishing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Any handler that freezes or leaves the exercise sets this; the active timer checks it on
     * each tick and cancels itself, so setting it is enough to stop counting.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog); only the continuar handler clears it
     * again, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, written on every running tick; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also sets the progress scale, since each duration*10
     * milliseconds is one progress unit.
     */
    private int duration;

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches; both read
     * as on when never saved.
     */
    private SharedPreferences sharedPref;

    //Preference File Name
    public static final String PREF_FILE ="MyPrfDB";

    /**
     * Subscription flags live in this separate private file (mode 0), keyed by product id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product id never saved, so a user with no stored subscription is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit writes synchronously; its boolean result is not used.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = (getResources().getString(R.string.man_m3_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m3_1));
        ejercicioGif = ("man_m3_1.gif");
        ejercicioVideo = ("HApp2x3oACg");
        ejercicioNext = (getResources().getString(R.string.man_m3_7));

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened
        // the exception is swallowed, and the countdown still runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView herramienta1 = findViewById(R.id.ejer7);
        herramienta1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen only pauses; the countdown restarts only through continuar or
        // an onStart resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        ImageView imageView1 = findViewById(R.id.buttonInfoClases);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden, otherwise an ad is
        // loaded; the biyearly and yearly checks run only when monthly is already true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        // Resume handler: clears both flags and starts a fresh timer for the remaining time.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer first, so two timers cannot both write timeRemaining
                // or both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 12,400 ms left, the new timer counts from 12,400, shows 12
                // and sets progress to 12400 / 350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag. The next tick sees it and the timer cancels
                        // itself, so timeRemaining keeps the last value written while running.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35,000 ms left gives 100,
                            // 17,500 gives 50, so the value falls toward 0 as time runs out.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Shared with the first timer: whichever timer reaches zero moves to the
                        // next pause screen.
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues play only when "voz" is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {

                    String sInicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sInicio);

                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets the flag; the timer notices within one 100 ms tick
        // and timeRemaining keeps the last running value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String sInicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sInicio);

                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arranging a resume
                // while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sInicio = getResources().getString(R.string.pausa);
                    String sProximoEjercicio = ejercicioName;
                    ttsManager.initQueue(sInicio + sProximoEjercicio);

                }

                // Going back opens Pause_7; overridePendingTransition(0, 0) removes the switch
                // animation and finish drops this screen from the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sInicio = getResources().getString(R.string.pausa);
                    String sProximoEjercicio = ejercicioNext;
                    ttsManager.initQueue(sInicio + sProximoEjercicio);

                }

                // Going forward opens Pause_8, the same screen reached when the countdown ends.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog leaves the exercise paused; dismissing it does not
                // restart the timer.
                new DialogCerrarRutina(MainActivity7.this);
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

                // Shares a plain-text store link through the system chooser; the exercise stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is set up here; the handlers above that call initQueue can fire only after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35,000 ms, computed as int and widened to long.
        long totalTime = duration * 1000; // Convertir segundos a milisegundos

        // The first timer starts immediately with 100 ms ticks; its body matches the one built in
        // continuar.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is requested now and again each time it closes, so an ad can be ready
        // when the user exits through the dialog.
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
        // The GIF restarts on every start, even if the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap reuses the continuar path, which restarts from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick may arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the exercise.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create it; the
     * close icon and the continue button both just dismiss.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming exit opens the routine screen, shows the interstitial only when
                    // the monthly flag is false, marks the run canceled and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish: empties the bar, whistles when "pito" is on, announces
     * the next exercise and opens Pause_8.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String sInicio = getResources().getString(R.string.pausa);
            String sProximoEjercicio = ejercicioNext;
            ttsManager.initQueue(sInicio + sProximoEjercicio);

        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private AdView mBottomBanner;

    /**
     * Loads one banner request; the listener's callbacks are empty, so load and close events
     * change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Banner lifecycle follows the activity; the null checks cover a layout without the banner
        // view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private InterstitialAd mInterstitialAd;
    /**
     * A new request is built on each call, both on create and after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

}
