/*
 * Runs one timed exercise step of a workout. It shows an animated GIF and a 35-second countdown
 * with spoken cues, then hands off to a pause screen. One countdown timer drives the seconds
 * label, the progress bar and the saved remaining time. Every control that stops the exercise only
 * sets isPaused or isCanceled, and the running timer notices these flags on its next tick.
 * Resuming builds a new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause
 * and restart across the activity going to the background. A bottom ad banner is loaded unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * each defaulting to true; the subscription flags live in a separate file, PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    public static final String PREF_FILE= "MyPrfDB";

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; it stays 0 until the first
     * tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart can resume it; a pause the user
     * chose is never undone by returning to the app.
     */
    private boolean resumeOnStart = false;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioName;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject(){

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so no subscription means ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_10);
        ejercicioGif = "man_m6_10.gif";
        ejercicioVideo = "pBXi5pcnPpE";
        ejercicioNext = getResources().getString(R.string.man_m6_10);
        ImageView imagenFondo = findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_09);
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);


        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the asset is
            // missing, the exception is swallowed and the view is simply left without an
            // animation.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }
        // Copies into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so the user must tap continue when
        // coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds: parses to 35, so the timer below runs for 35000 ms.
        duration = Integer.parseInt("35");
        ImageView botonInfoClases = findViewById(R.id.buttonInfoClases);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity19.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            mBottomBanner.setVisibility(View.GONE);
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else
            setUpBottomBanner();

        ImageView botonContinuar = findViewById(R.id.continuar);
        // The click handlers below use ttsManager, textView and progressBar, which are assigned
        // later in onCreate; this works because clicks and ticks can only arrive after onCreate
        // returns.
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last saved tick. The old timer is
                // cancelled first.
                long remaining = timeRemaining; // reanudar desde donde se quedó
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, skip and exit only set flags, and the timer cancels itself on its
                        // next tick, up to 100 ms later. While the flags are set, onFinish is never
                        // reached, so the activity does not advance on its own.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a percentage: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guardar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Says the resume cue only when the voice setting is on, which it is by default.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Setting the flag is the whole pause: the timer cancels itself on its next tick,
                // and timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels rather than later calling
                // onCountdownFinish and opening a second pause screen.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioname);
                }
                // Goes back to the pause screen before this exercise, announcing the current
                // exercise name. finish() removes this activity so it is not left on the back
                // stack.
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                // Turns off the transition animation so the switch between screens looks instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips ahead the same way the countdown ending does: same Pause_20 target and
                // same announcement, but without the whistle.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioname);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeEntrenamiento = findViewById(R.id.buttonClose);
        closeEntrenamiento.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog object is not stored; its constructor builds and shows the dialog,
                // and the flags it needs are on the enclosing activity.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a store link to the app as plain text through the system chooser.
                String playlink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                //Adding some text that is to be shared
                sharingIntent.putExtra(Intent.EXTRA_TEXT, playlink);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so that it drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run counts down the full duration (35 * 1000 = 35000 ms), ticking every 100 ms so
        // the pause flags are checked at least ten times a second.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Same tick logic as the resume timer; the two must stay in step so that
                    // pausing behaves the same before and after a resume.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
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
        // Also runs on the first start. In that case resumeOnStart is still false and only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler so the flags, new timer and spoken cue
            // match a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. If the user had already paused or left, the
        // flags are untouched and nothing will auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so Back opens the exit dialog and pauses instead of closing the
        // screen.
        new MainActivity19.DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, so it is cleared explicitly before
        // leaving.
        progressBar.setProgress(0);
        Context context = getApplicationContext();
        boolean sonidosActivado = sharedPref.getBoolean("pito", true);
        if (sonidosActivado) {
            // Whistle and announcement are controlled by separate preferences, so either can play
            // without the other.
            SoundPool.playWhistle(context);
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNames = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNames);
        }

        // The normal end of the exercise always leads to Pause_20, the same screen as the
        // skip-forward button.
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }
    /**
     * Called only when no subscription flag is set, so mBottomBanner is loaded only in that case.
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check matters here: the banner reference can be null if findViewById found no
        // such view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
    /**
     * Exit confirmation. Callers have already set isPaused, so closing or continuing from the
     * dialog leaves the countdown paused until the continue button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses it just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled before finishing, so a timer tick that is
                    // still pending cannot trigger the end-of-exercise flow.
                    isCanceled = true;
                    Context context = getApplicationContext();
                    // Returns to the workout's overview activity, then finishes so this exercise
                    // is not kept on the back stack.
                    Intent i = new Intent(context, Clase12ActivityEntreno5.class);
                    startActivity(i);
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
}
