/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from the app
 * assets and a 35-second countdown as both text and a progress bar, and it can speak cues and play
 * a whistle. The shared flags isPaused and isCanceled are checked on every timer tick, and a tick
 * cancels its own timer once either flag is set. The field timeRemaining lets the continue button
 * build a fresh timer that picks up where the last one stopped. The arrow buttons, the end of the
 * countdown and the exit dialog each start another activity and then finish this one. A bottom
 * banner ad is loaded unless a subscription flag is stored in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set once in onCreate. The timer total and the progress formula
     * are both derived from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * When either this flag or isCanceled is true, the next onTick cancels the running timer, so a
     * pause takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * timeRemaining holds the milliseconds left as of the last tick that ran unpaused. It stays 0
     * until the first such tick, and the continue button builds its new timer from this value.
     */
    private long timeRemaining = 0;    public static final String PREF_FILE = "MyPrfDB";    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it; a timer the user
     * paused stays paused across a stop.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Subscription flags live in their own preference file opened with mode 0 (private), apart
     * from the default preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // All exercise-specific content is fixed here: title, description, GIF asset name, video
        // id and the name of the exercise that comes next.
        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";
        ejercicioNext = getResources().getString(R.string.man_m3_18);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before the view gets it. If the file can't
            // be read, the exception is swallowed and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copies kept in locals so the anonymous click listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;        ImageView ej1 = findViewById(R.id.ejer12);
        ej1.setImageResource(R.drawable.ic_tool_8);        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details screen pauses the countdown. Because isPaused is already
                // true when onStop runs, the timer does not resume on return, and the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(MainActivity12.this, DetailActCls.class);
                info.putExtra("titulo", titu);
                info.putExtra("desc", des);
                info.putExtra("gif", gifName);
                info.putExtra("video", videoId);
                startActivity(info);
            }
        });        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35000 ms.
        String dur = "35";
        duration = Integer.parseInt(dur);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
               DialogInfoClase9Entreno13 infoClase9Entreno13 = new DialogInfoClase9Entreno13(MainActivity12.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides whether the ad is loaded. The biyearlyId and yearlyId
        // checks are reached only when it is true, and they set the same GONE state.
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
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                gifImageView.startAnimation();                isPaused = false;
                isCanceled = false;
                // This local shadows the field and captures the saved milliseconds before the new
                // timer starts writing the field again.
                long timeRemaining = MainActivity12.this.timeRemaining; // Obtén el tiempo restante actual

                // The old timer is cancelled first so that two timers never tick and write
                // timeRemaining at the same moment.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration × 10), that is, hundredths of the
                            // full length. At 35000 ms it is 35000 / 350 = 100, at 17500 ms it is
                            // 50, and it falls toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity12.this.timeRemaining = millisUntilFinished; // Actualiza el tiempo restante cada vez que el temporizador se ejecuta
                        }else {
                            this.cancel();
                        }
                    }                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voz setting defaults to true, so cues are spoken unless the user turned them
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter__ = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter__);
                }
            }
        });
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause__ = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause__);
                }
                // The flag is set after the spoken cue is queued, and the running timer notices it
                // on its next tick.
                isPaused = true;
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel itself on its next tick, even
                // after this activity has finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pausa string joined to the current exercise name with
                    // no separator. The right arrow and onCountdownFinish use the next exercise
                    // name instead.
                    ttsManager.initQueue(pause + name);
                }
                Intent pause = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(pause);
                // Zero animation ids switch off the transition between this screen and the pause
                // screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pause + name);
                }
                Intent pause = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor, and the timer is paused
                // behind it.
                new DialogCerrarRutina(MainActivity12.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it drains from the opposite side
        // as progress falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager must exist before any button that queues speech can be clicked. That
        // holds because clicks can only arrive after onCreate returns.
        ttsManager.init(this);        int timeInMilliseconds = duration * 1000;
        // The first timer runs the full 35000 ms with a 100 ms tick. The continue button later
        // replaces it with a timer built from timeRemaining.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state does not update the display; instead the timer stops
                // itself, so a resume always needs a new timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante cada vez que el temporizador se ejecuta
                }else {
                    this.cancel();
                }
            }          @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first and any return from the details
        // screen, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button's handler restarts the timer from timeRemaining, and it
            // also speaks the continue cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resume. It is also cancelled
        // directly here instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }    @Override
    public void onBackPressed() {
        // super is never called, so Back never closes the screen directly and always goes through
        // the exit dialog with the timer paused.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }    private void onCountdownFinish() {
        // The bar is forced to 0 because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        // The pito setting defaults to true, like voz.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause___ = getResources().getString(R.string.pausa);
            String namee = ejercicioNext;
            ttsManager.initQueue(pause___ + namee);
        }
        // When the countdown ends, the app moves on to the same screen as the right arrow.
        Intent pause__ = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(pause__);
        overridePendingTransition(0, 0);
        finish();
    }    private void setUpBottomBanner() {
        // The request registers one test device id before it is built.
        AdRequest ar = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mBottomBanner.loadAd(ar);
        // Both ad callbacks are empty, so a load or a close changes nothing on screen.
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
        // The banner is never null here; it is only loaded when the user has no subscription.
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
    }    private class DialogCerrarRutina {        private DialogCerrarRutina(Context context) {
            // The whole dialog is built and shown inside this constructor, and the instance itself
            // is not kept.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing continue only dismisses the dialog. The timer stays
                    // paused until the on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer from being resumed by onStart before this
                    // activity finishes and the workout list is opened.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
