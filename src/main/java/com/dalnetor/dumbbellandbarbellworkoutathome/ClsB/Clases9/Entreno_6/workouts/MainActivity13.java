/*
 * Runs one timed step of a workout. It shows the exercise animation from an asset GIF, counts 35
 * seconds down on a text view and a reversed progress bar, and on finish can whistle and speak
 * before opening the Pause_14 screen. The timer is driven by the isPaused and isCanceled flags:
 * pause, info, share and close actions only set flags, the running CountDownTimer cancels itself
 * on its next tick, and the continue button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to halt and restart a countdown that was running when the screen left
 * view. Subscription flags in a private preference file decide whether the bottom banner loads and
 * whether an interstitial shows when the routine is left; whistle and voice switches come from the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate and passed to the detail screen and to speech;
     * ejercicioNext is what the right button and the countdown end announce.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * isPaused and isCanceled are read on every tick, so setting either one stops the timer within
     * about 100 ms instead of at once.
     */
    private boolean isPaused = false; // Estado de si el temporizador está en pausa o no
    private boolean isCanceled = false; // Estado de si el temporizador fue cancelado o no
    /**
     * Holds the last value seen by a running tick; the continue button starts its new timer from
     * this, so time spent paused is not counted.
     */
    private long timeRemaining = 0; // Tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so that onStart resumes it just once.
     */
    private boolean resumeOnStart = false;
    private int duration;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Reemplace el ID de dispositivo con el suyo.

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context keeps the file the same for every
     * screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item never saved reads as false, so the user counts as not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously, so a read right after this sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean bValue) {
        getPreferenceEditObject().putBoolean(itemName, bValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without
        // animation while the timer still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only flags the pause; the running timer cancels itself on its next tick, and
                // because isPaused is now true onStop will not arm an automatic resume, so the
                // user must press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Seconds for this step; every later time and progress value is derived from duration.
        String dur = "35";
        duration = Integer.parseInt(dur);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is set the banner is hidden, otherwise it is
        // loaded; the nested biyearly and yearly checks only hide it again.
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

        // Configurar OnClickListener para el botón continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // If continue is pressed before the first tick ever ran, timeRemaining is
                    // still 0.
                    long times = timeRemaining; // Obtener el tiempo pendiente desde la variable 'timeRemaining'
                    // Cancelling the old timer first keeps two timers from ticking together and
                    // both calling onCountdownFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(times, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // duration * 10 is 350 here, so 35000 ms left gives 350 / ...
                                // progress 100, and 17500 ms gives 50: the bar shows the remaining
                                // share on a 0 to 100 scale.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished; // Almacenar el tiempo pendiente en la variable 'timeRemaining'
                            } else {
                                cancel(); // Cancelar la cuenta regresiva cuando el temporizador esté en pausa o cancelado
                            }
                        }
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();
                    // Voice prompts default to on when the "voz" key has never been saved.
                    if (sharedPref.getBoolean("voz", true)) {
                        String interrupted = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(interrupted);
                    }
                }
            });

            // Configurar OnClickListener para el botón pausa
            ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String interrupted = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(interrupted);
                    }
                    // The countdown stops on its next tick, keeping the timeRemaining stored by
                    // the last running tick.
                    isPaused = true;
                }
            });

        // Configurar OnClickListener para el botón left
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the old timer cancel itself and keeps onStop from
                // arming a resume while this screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String interrupted = getResources().getString(R.string.pausa);
                    String ejercicioNamex = ejercicioName;
                    String ejercicioNamet = interrupted + ejercicioNamex;
                    ttsManager.initQueue(ejercicioNamet);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // A transition of 0, 0 switches screens with no animation.
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        // Configurar OnClickListener para el botón right
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String interrupted = getResources().getString(R.string.pausa);
                    String ejercicioNamex = ejercicioNext;
                    String ejercicioNamet = interrupted + ejercicioNamex;
                    ttsManager.initQueue(ejercicioNamet);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference needs to be kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // 35 seconds becomes 35000 ms, ticking every 100 ms so that pause flags are noticed
        // quickly.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo pendiente en la variable 'timeRemaining'
                } else {
                    cancel(); // Cancelar la cuenta regresiva cuando el temporizador esté en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is only shown from the close dialog's exit button, for users without
        // the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String unid = this.getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(unid);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad after each close gives the next show call something to
                // display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Pressing continue programmatically reuses its logic: it cancels the halted timer and
        // starts a new one from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted here; one already paused by the user stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish, so it runs once per completed countdown and then
     * finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        Intent intent;
        // The whistle also defaults to on when "pito" has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String interrupted = getResources().getString(R.string.pausa);
            String ejercicioNamex = ejercicioNext;
            String ejercicioNamet = interrupted + ejercicioNamex;
            ttsManager.initQueue(ejercicioNamet);
        }
        // Opens the same screen as the right button, so finishing the countdown and skipping
        // forward lead to the same next step.
        intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        MainActivity13.this.overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }

    private void setUpBottomBanner() {
        // The same request builder is used for the banner and the interstitial.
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
        // The banner is told about each lifecycle change so that it pauses, resumes and frees
        // itself together with the activity.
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
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm-exit dialog used by the close button and the back key; the caller has already paused
     * the timer, and both the close icon and the continue button only dismiss it, leaving the
     * timer paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = ((ImageView) dialog.findViewById(R.id.buttonCerrar));
            Button buttonSalir = ((Button) dialog.findViewById(R.id.buttonSalir));
            Button buttonContinuar = ((Button) dialog.findViewById(R.id.buttonContinuar));
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine screen; finish() is called on this activity at the end.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The ad is shown on top of the routine screen that was started just
                        // before; nothing checks whether it has finished loading.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled before finish() so that a pending tick
                    // stops the timer rather than updating the screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
