/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF, counts down a fixed 35 seconds on a text label and a progress bar, and then opens
 * the next screen. A single countdown timer is shared with the pause, resume and lifecycle
 * handlers through the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag,
 * and the next tick cancels the timer. Resuming builds a new timer from the last remaining time.
 * The left, right and finish paths each announce by speech when enabled, start a pause screen and
 * close this activity. A separate preference file holds subscription flags that decide whether a
 * bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity{

    /**
     * Drawn rotated 180 degrees in onCreate, so it empties from the opposite side as time runs
     * down.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate. Handlers that speak through it therefore rely on onCreate
     * having finished.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sets the first timer's length and scales ticks onto the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Set by every pause-like action. A running timer sees it on its next tick and cancels itself,
     * so the countdown stops within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for another exercise or the routine list, so that no later tick
     * updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Named preference file that holds only the subscription flags. The speech and whistle
     * settings come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens the subscription preference file in private mode (0) each time it is called.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously on the calling thread and returns once the value is
        // stored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName =(getResources().getString(R.string.man_m7_1));
        ejercicioDesc =(getResources().getString(R.string.Desc_man_m7_1));
        // Asset file name. onCreate reads it into bytes for the GIF view, and the details screen
        // also receives it.
        ejercicioGif = ("man_m7_1.gif");
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from assets. If the read fails, the exception is
            // ignored and the view shows no animation, while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = (ejercicioName);
        final String desc = (ejercicioDesc);
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView edit = (ImageView) findViewById(R.id.ejer12);
        edit.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown while the details screen is open. Because the flag is
                // already set when onStop runs, resumeOnStart stays false, so the timer does not
                // restart on return until continue is pressed.
                isPaused = true;
                Intent clase = new Intent(MainActivity12.this, DetailActCls.class);
                clase.putExtra("titulo", titulo);
                clase.putExtra("desc", desc);
                clase.putExtra("gif", gif);
                clase.putExtra("video", video);
                startActivity(clase);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving a first timer of 35000 ms.
        duration = Integer.parseInt("35");

        ImageView Info = (ImageView) findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(MainActivity12.this);
            }
        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly flag. If it is true, the banner is
        // hidden and the nested checks only hide it again. If it is false, an ad request is made.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled. The new timer therefore runs for the
                // time left at the last unpaused tick, for example 12400 ms if the pause came at
                // that tick.
                long checka = timeRemaining;
                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick into the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(checka, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer. It always divides by the full
                            // duration, so a resumed bar carries on from where it stopped and does
                            // not refill.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // The timer keeps running until its next tick, which sees this flag and cancels
                // itself. timeRemaining then stays at its last unpaused value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so any tick still pending does nothing except
                // cancel.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.pausa);
                    String next = (ejercicioName);
                    // The spoken prompt joins the pause string with the current exercise's name,
                    // since this button leads to the Pause_12 screen. The right button and the
                    // finish path speak the next exercise's name instead.
                    ttsManager.initQueue(stop + next);
                }
                Intent rutina = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                // Finishing this activity means the pause screen does not return here on back.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.pausa);
                    String next = (ejercicioNext);
                    ttsManager.initQueue(stop + next);
                }
                Intent rutina = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Setting isPaused stops the
                // countdown, and closing the dialog with either dismiss button does not restart
                // it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButton = (ImageView) findViewById(R.id.buttonShare);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 35000 ms. Each tick shows whole seconds left, so 34900 ms shows
        // 34, and maps the remaining time to progress: at 17500 ms, 17500 / (35 * 10) = 50.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the simulated click, so that one return to the foreground resumes the
        // countdown only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the GIF, clears both flags,
            // builds a timer from timeRemaining and may speak the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume. One paused by
        // the user stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close-routine dialog as the close button
        // and stops the countdown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds, wires and shows its dialog entirely in the constructor, so creating an instance is
     * enough to display it. It writes the activity's isCanceled flag and can finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as cancelled before going to the routine list, so no
                    // tick updates views of a finishing activity.
                    isCanceled = true;
                    Intent h = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                    startActivity(h);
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
     * Called from either timer's onFinish. It plays the whistle when "pito" is not turned off,
     * announces the next exercise when speech is not turned off, and moves to Pause_13, the same
     * screen the right button opens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String stop = getResources().getString(R.string.pausa);
            String next = (ejercicioNext);
            ttsManager.initQueue(stop + next);
        }
        Intent rutina = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(rutina);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate, so it is normally non-null here. The checks
        // guard the pause, resume and destroy calls that are forwarded to it.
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
