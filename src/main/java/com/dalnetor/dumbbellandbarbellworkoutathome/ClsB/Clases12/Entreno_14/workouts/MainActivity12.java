/*
 * Runs one timed exercise screen: it loads an animated GIF from assets, shows the exercise title,
 * and counts 35 seconds down on a text view and a progress bar with optional spoken and whistle
 * cues. A single set of flags (isPaused, isCanceled, timeRemaining, resumeOnStart) is shared by
 * the button handlers, the countdown callbacks and the lifecycle methods. Buttons change the flags
 * and the countdown reacts on its next tick. The continue button rebuilds the timer from
 * timeRemaining. When the countdown ends, or the user moves left or right, the screen opens a
 * Pause_13 or Pause_12 activity and finishes itself. A banner ad is loaded unless a stored
 * subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds; also the divisor base for the progress value in both onTick
     * bodies.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag does not stop the timer at once; the next onTick, at most 100 ms later,
     * sees it and cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the app
     * interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never stored reads as false, so the user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsId) {
        return getPreferenceObject().getBoolean(subsId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subsId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subsId, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // All labels come from resources. ejercicioNext is spoken when moving on, ejercicioName
        // when going back.
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        ImageView imageRutina = (ImageView) findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_b_09);
        TextView titulo= (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // Reads the whole asset into memory for the GIF view; if opening or reading fails the
        // exception is ignored and the view shows no animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen sets isPaused, so the timer stops and onStop does not mark it
        // for auto-resume; the user must press continue after returning.
        LinearLayout buttonDos = (LinearLayout) findViewById(R.id.info);
        buttonDos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent writeIntent = new Intent(MainActivity12.this, DetailActCls.class);
                writeIntent.putExtra("titulo", titu);
                writeIntent.putExtra("desc", des);
                writeIntent.putExtra("gif", g);
                writeIntent.putExtra("video", v);
                startActivity(writeIntent);
            }
        });

        //shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives a start time of 35000 ms below.
        duration = Integer.parseInt("35");

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity12.this);

            }
        });

        //Ads
        // Admob Banner Initialize
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden and no ad request is made; otherwise
        // setUpBottomBanner loads an ad into the visible banner.
        boolean monthlySubStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubStatus){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlySubStatus = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubStatus) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlySubStatus = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubStatus) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remaining time, for example 20300 ms if the user
                // paused with about 20 seconds showing. Any previous timer is cancelled first, so
                // two timers never both update the views.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to 0..100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progess = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progess);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" preference was never saved. ttsManager
                // is created at the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // keeping timeRemaining for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                isPaused = true;
            }
        });

        // Both flags are set so the timer stops and onStop will not schedule a resume while this
        // activity is finishing.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(name+ejercicio);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same as the left button but announces the next exercise and opens Pause_13, the same
        // target as a finished countdown.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(name+ejercicio);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The dialog only sets isPaused. Dismissing it leaves the countdown stopped until continue
        // is pressed.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Views and the TTS manager are set up here, after the listeners, but before the first
        // timer tick uses them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The initial countdown is built the same way as the one in the continue handler, ticking
        // every 100 ms from 35000 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progess = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progess);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * The GIF is restarted every time the activity becomes visible. Clicking continue reuses its
     * handler to rebuild the timer from timeRemaining.
     */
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
        // Only a running countdown is stopped and remembered; one already paused or cancelled by
        // the user stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back opens the close dialog instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets the bar to empty, because the last tick may have left a small nonzero value. It then
     * plays the whistle and voice cue when their preferences are on (both default true) and moves
     * on to Pause_13 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String name = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(name+ejercicio);
        }

        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //AdMob Banner
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant as a test device.
        AdRequest adRequest = (new AdRequest.Builder())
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
     * Each ad callback checks for null because the banner is looked up in onCreate and these
     * methods must not fail without it.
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
     * Builds and shows the exit confirmation in its constructor; the created object is not kept by
     * callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Setting isCanceled stops the timer on its next tick before the activity opens
            // Clase12ActivityEntreno14 and finishes.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // The continue and close buttons only dismiss the dialog. The timer stays paused until
            // the screen's own continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
