/*
 * Runs one timed exercise screen of a workout sequence: it loads an animated GIF from assets,
 * counts down 35 seconds on a rotated progress bar and a text view, then plays a whistle and a
 * queued voice cue and moves on to Pause_10. Starting, pausing and leaving all go through the
 * shared isPaused and isCanceled flags, which every timer tick checks; a tick that sees either
 * flag cancels its own timer. timeRemaining keeps the last ticked value so the continue button can
 * build a fresh timer from there. Banner and interstitial ads are skipped when any of three
 * subscription flags in preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used for the first timer's length and as the progress
     * divisor in every tick.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the running timer cancels itself on its next
     * tick, about 100 ms later, rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen, so ticks of a timer that is still pending stop before the
     * next activity shows.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick stores a value; the continue button starts its new timer from
     * whatever is held here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so a timer the user paused stays paused after
     * returning.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF was stopped in onStop, so it is restarted on every return to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, which cancels the old timer and starts a new one from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only for a running timer; if the user had already paused or left, nothing is armed
        // for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is never null here because onCreate always creates and starts one.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen; it opens the exit dialog and
        // pauses the countdown instead.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** Preferences */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; subscription flags live in this file, not in the default preferences
     * used for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any product id never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean isSubscribed) {
        // commit writes synchronously, so a following read sees the new value.
        getPreferenceEditObject().putBoolean(productId, isSubscribed).commit();
    }

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = this.getResources().getString(R.string.barra_m9_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_8);
        ejercicioGif = "barra_m9_8.gif";
        // Only passed on to the detail screen as the "video" extra.
        ejercicioVideo = "ZKWJK4TNk4k";
        ejercicioNext = this.getResources().getString(R.string.barra_m9_8);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing or unreadable asset leaves the GIF view empty
        // while the countdown still runs.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Final copies are captured by the info listener below and sent as the detail screen's
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;


        ((ImageView)findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds isPaused already set, so returning
                // leaves the timer paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);

            }
        });
        // Default preferences hold the "voz" voice and "pito" whistle switches, both treated as on
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed once: 35 seconds, giving 35000 ms for the first timer and a progress divisor of
        // 350.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity9.this);
            }
        });

        // Carga el banner publicitario

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checked in the order monthly, biyearly, yearly; the first true flag hides the banner,
        // and only when all three are false is an ad requested.
        boolean is_subscribedA = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(is_subscribedA) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean is_subscribedB = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(is_subscribedB) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean is_subscribedC = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(is_subscribedC) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value, so pausing at 20400 ms and pressing continue
                // starts a new 20400 ms timer.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Crear un nuevo temporizador y inicializarlo con los valores adecuados
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cada vez que se actualiza el temporizador, actualizar la barra de progreso y el texto correspondientemente
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante si el temporizador se pausa
                        } else {
                            // A paused or cancelled tick stops this timer without touching
                            // timeRemaining, which keeps the value for the next resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" switch is read on every click, so changing it in settings takes effect
                // without recreating the screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the timer stops on its next tick, so at most one more
                // interval passes.
                isPaused = true;
            }
        });
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set before leaving so pending ticks cancel rather than update
                // views of a finishing activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String previous = getResources().getString(R.string.pausa);
                    String ejrcicio = ejercicioName;
                    ttsManager.initQueue(previous + ejrcicio);
                }

                // The left button always goes to Pause_9, whatever time is left.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant; finish removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String ejrcicio = ejercicioNext;
                    ttsManager.initQueue(next + ejrcicio);
                }

                // The right button skips the rest of the countdown and goes to Pause_10, the same
                // screen reached on finish.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar rutina
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


// Inicializa el ProgressBar y el TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it shrinks from the other side as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el TTSManager
        ttsManager = new TTSManager();
        // Created in onCreate before any click can run, so every listener that queues text finds
        // ttsManager set.
        ttsManager.init(this);

        // Configura el temporizador
        int countdownSeconds = duration;
        // int arithmetic, 35 * 1000 = 35000, widened to long; no overflow for durations below
        // about 2.1 million seconds.
        long millisInFuture = countdownSeconds * 1000;
        long countDownInterval = 100;

// Crea un nuevo temporizador y lo inicializa con los valores adecuados
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cada vez que se actualiza el temporizador, actualizar la barra de progreso y el texto correspondientemente
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante si el temporizador se pausa
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString(R.string.interstitial_ad_unit_id) );
        mInterstitialAd.isLoaded();

        // Loading again after each close keeps an ad ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Called from both timers' onFinish, so it runs once per countdown that reaches zero without
     * being cancelled.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value such as 0 to 2 on the bar, so it is cleared
        // explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is gated by the separate "pito" switch, independent of the voice switch.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String previous = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(previous + ejercicio);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing keeps this screen out of the back stack, so Back from the pause screen cannot
        // return to a finished countdown.
        finish();  // Cerramos la actividad actual
    }

    private AdView mBottomBanner;
    /**
     * All work happens in the constructor, which builds and shows the dialog; callers never keep
     * the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started before the ad check, so the interstitial, when
                    // shown, appears over it.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));

                    // si el usuario ha suscrito, no se muestra el anuncio
                    boolean is_subscribedA = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // Same monthly, biyearly, yearly order as the banner check; any true flag
                    // skips the interstitial.
                    if(is_subscribedA) {
                    } else {
                        boolean is_subscribedB = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (is_subscribedB) {
                        } else {
                            boolean is_subscribedC = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (is_subscribedC) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }


                    // Marks the timer cancelled so ticks still queued before finish stop at once.
                    isCanceled = true;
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
            // Shown only after all three listeners are attached, so no button can be pressed
            // without a handler.
            dialog.show();
        }
    }

    /**
     * Only called when no subscription flag is set; the banner view stays visible and receives
     * this request.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the banner changes nothing else on the
        // screen.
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
        // The banner view is found in onCreate even when hidden, so it is paused, resumed and
        // destroyed in both cases.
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
     * Used once in onCreate and again after each interstitial closes, so the same ad unit is
     * reloaded each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
