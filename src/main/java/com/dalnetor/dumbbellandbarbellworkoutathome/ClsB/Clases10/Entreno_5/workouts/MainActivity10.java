/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets, and a
 * 35-second countdown on a text view and a progress bar. When time runs out it moves on to
 * Pause_11, and the left and right arrows lead to Pause_10 and Pause_11. Pausing only sets flags:
 * the running timer cancels itself on its next tick, and timeRemaining keeps the last ticked value
 * so the continue button can build a fresh timer from it. onStop and onStart use resumeOnStart to
 * stop a running countdown when the screen leaves view and restart it on return. Voice prompts and
 * the whistle follow the default preferences "voz" and "pito", and subscription flags in a
 * separate preference file decide whether the bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription flags; it is a different store
     * from the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused makes the timer cancel itself at its next tick and is cleared only by the continue
     * button; isCanceled marks that the screen is leaving or the routine was abandoned.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the UI; the continue button uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Both helpers open the same PREF_FILE store in private mode (0).
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        String titulo = getResources().getString(R.string.man_m1_8);
        String desc = getResources().getString(R.string.Desc_man_m1_8);
        String gif = "man_m1_8.gif";
        String video = "92NOG_GGx1Y";
        String nextTitulo = getResources().getString(R.string.man_m1_8);

        this.ejercicioName = titulo;
        this.ejercicioDesc = desc;
        this.ejercicioGif =  gif;
        this.ejercicioVideo = video;
        this.ejercicioNext = nextTitulo;

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        // Carga el gif del ejercicio desde assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; if the file
        // cannot be opened, the IOException is swallowed and the screen continues without starting
        // the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView imagenEquipo = findViewById(R.id.ejer10);
        imagenEquipo.setImageResource(R.drawable.ic_tool_8);

        // Final copies let the anonymous listener below capture these locals.
        final String finalTitulo = titulo;
        final String finalDesc = desc;
        final String finalGif = gif;
        final String finalVideo = video;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen also triggers onStop, but because isPaused is already
                // true, onStop will not set resumeOnStart, so on return the countdown stays paused
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(MainActivity10.this, DetailActCls.class);
                detail.putExtra("titulo",finalTitulo);
                detail.putExtra("desc",finalDesc);
                detail.putExtra("gif",finalGif);
                detail.putExtra("video",finalVideo);
                startActivity(detail);
            }
        });

        // Holds the user settings "voz" and "pito"; both count as on when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity10.this);

        String duracion = "35";
        // Fixed exercise length in seconds; every progress computation below divides by duration *
        // 10.
        duration = Integer.parseInt(duracion);

        ImageView b = findViewById(R.id.buttonInfoClases);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The object is not kept in any field; the flag set above is what stops the
                // countdown while the info is shown.
                DialogInfoClase9Entreno1 cuadroInfo = new DialogInfoClase9Entreno1(MainActivity10.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Ads are hidden only when the monthly flag is true; the biyearly and yearly checks are
        // reached only in that case and set the same GONE state, so without the monthly flag the
        // banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continar = findViewById(R.id.continuar);
        continar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags must be cleared before the new timer starts; with either still set,
                // it would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                long timerDuration = timeRemaining;

                // Stops an older timer that may still be running, for example when continue is
                // pressed without pausing first, so only one timer updates the UI and reaches
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) { // 100 milliseconds tick interval

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the UI with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Display remaining seconds
                            // Example: with duration 35 the divisor is 350, so 17500 ms left gives
                            // progress 50 and 700 ms gives 2. The seconds text uses integer
                            // division, so 34999 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }

            }

        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler leaves isCanceled false, so continue can resume; because isPaused
                // becomes true, a later onStop does not schedule an automatic resume.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before leaving keeps onStop from scheduling a resume, and any
                // tick still pending cancels the timer.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa resource with the exercise name appended
                    // directly; no separator is added here.
                    frase = frase + ejercicioName;
                    ttsManager.initQueue(frase);
                }

                Intent activity = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    // Announces ejercicioNext and goes to Pause_11, the same as onCountdownFinish,
                    // so skipping forward and running out of time lead to the same screen.
                    frase = frase + ejercicioNext;
                    ttsManager.initQueue(frase);
                }

                Intent activity = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown from its constructor, so creating it is enough; the object
                // is not kept.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the shrinking progress drains in the opposite
        // direction from the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached but before any of them can
        // run, because clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, so the first tick sets the bar to 35000 / 350 = 100.
        long timerDuration = duration * 1000; // duration in millis

        // This timer repeats the tick logic of the one in the continue handler; a change to one
        // usually needs the same change in the other.
        countDownTimer = new CountDownTimer(timerDuration, 100) { // 100 milliseconds tick interval

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Display remaining seconds
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start; a pending resume works by clicking the continue view,
        // which also clears the flags and repeats the resume voice prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; a screen paused by the
        // user or being left stays as it is. The timer is cancelled directly instead of waiting
        // for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never leaves directly; it opens the close
        // dialog and pauses.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog entirely in its constructor, using the outer
     * activity's flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving marks the screen as canceled so onStop does not schedule a resume, then
            // opens Clase10ActivityEntreno5 and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only dismisses the dialog; the timer stays paused until the screen's own
            // continue button is pressed.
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
     * Called from onFinish of either timer. The bar is set to 0 because the last tick can leave a
     * small value; then the whistle and voice prompt follow their preferences, and this screen is
     * replaced by Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            frase = frase + ejercicioNext;
            ttsManager.initQueue(frase);
        }
        Intent activity = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Builds a request that names the test device id, loads it into the banner and attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's lifecycle is forwarded here; the null check covers a layout where the
        // banner view is not found.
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
        // The banner is destroyed after the activity's own teardown; it is not used again once
        // this runs.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
