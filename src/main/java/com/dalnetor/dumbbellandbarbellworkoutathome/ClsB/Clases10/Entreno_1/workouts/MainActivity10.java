/*
 * Runs one timed exercise screen of a workout: it shows an exercise GIF, counts down 35 seconds on
 * a text label and a reversed progress bar, and then moves on to a rest screen. Two flags,
 * isPaused and isCanceled, are shared by every button handler and by the timer; a running timer
 * checks them on each tick and cancels itself when either is set. Resuming builds a fresh timer
 * from timeRemaining, which only the ticks update. Spoken cues, a whistle, and a bottom banner
 * shown only to non-subscribers hang off user preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Length of the exercise in seconds; the progress divisor and the starting timer length are
     * both derived from it.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in the private PREF_FILE store, apart from the default preferences
     * that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(value, isSubscribed).commit();
    }

    /**
     * Set by the pause, info, share and close actions; a running timer reads it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for a rest screen or the routine list, so that late ticks
     * stop updating the views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick, at most 100 ms stale; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, which also avoids recreating the activity and restarting the
        // countdown on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);

        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);

        TextView tituloRutina = findViewById(R.id.titulo);
        tituloRutina.setText(ejercicioName);

        // The GIF is read from assets into a byte array, and animation starts once those bytes are
        // set; if the asset cannot be read, the view stays empty and the timer still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the info click handler below pass the current exercise data to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icon_tool = findViewById(R.id.ejer10);
        icon_tool.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown, and continue must be pressed to resume
        // it.
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" and "pito" switches, which both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity10.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whether the banner is hidden or an ad is loaded depends on the monthly flag alone; when
        // that flag is set, the banner is already gone before the inner checks run.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is built, so two timers never write
                // to the same views; the new one starts from the last recorded tick.
                long counterTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(counterTime, 100 /*milliseconds */) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long time = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(time));

                            // Scales the remaining time to the bar. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50, and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String phraseinicio = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned near the end of onCreate; this handler only runs on a
                    // click, which comes after that assignment.
                    ttsManager.initQueue(phraseinicio);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not cancelled here directly; it cancels itself within 100 ms on its
                // next tick.
                isPaused = true;
            }
        });

        // Leaving this way announces the current exercise name and opens Pause_10, while the right
        // arrow and a finished countdown open Pause_11 with ejercicioNext.
        ImageView pause_left = findViewById(R.id.left);
        pause_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish(), so any tick that arrives after this handler
                // cancels instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(phrase + nextEx);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView pause_right = findViewById(R.id.right);
        pause_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioNext;
                    ttsManager.initQueue(phrase + nextEx);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers leave or dismiss; the countdown stays paused until
                // continue is pressed.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created after the handlers that use it, which is safe because none
        // of them can run before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 35 × 1000 gives 35000 ms, ticking every 100 ms.
        long counterTime = duration * 1000;
        countDownTimer = new CountDownTimer(counterTime, 100 /*milliseconds */) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This timer mirrors the one built by the continue button, including the
                // self-cancel check and the timeRemaining update.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long time = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(time));
                    int fraction = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(fraction);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, because onStop halts it.
        gifImageView.startAnimation();
        // Continue is replayed by a simulated click, so resuming after the app returns goes
        // through the same restart path as a manual press.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for auto-resume; a screen the user
        // paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish. The bar is set to zero because the last tick can land
     * just above it, and the handoff to Pause_11 matches the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle and speech are separate switches, and each one defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String phrase = getResources().getString(R.string.pausa);
            String nextEx = ejercicioNext;
            ttsManager.initQueue(phrase + nextEx);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen, so going back from the rest screen cannot return to a
        // finished countdown.
        finish();
    }

    /**
     * An inner class, so its handlers can set isCanceled and finish the activity; the constructor
     * builds and shows the dialog, and the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just as the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any pending ticks before this activity finishes and the
                    // routine list opens.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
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
     * The request names DEVICE_ID as a test device, and the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner's pause, resume and destroy calls follow the activity lifecycle; the null checks
     * cover the callbacks that run before the banner view is looked up.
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
}
