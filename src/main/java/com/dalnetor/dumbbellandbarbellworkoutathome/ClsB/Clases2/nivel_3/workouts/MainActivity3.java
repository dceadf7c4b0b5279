/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise title and an
 * animated GIF from assets, counts down 35 seconds with a text readout and a progress bar, and
 * then moves on to a rest screen. Every button and lifecycle callback drives playback through two
 * flags, isPaused and isCanceled. The running timer checks them on each tick and cancels itself,
 * leaving the last remaining time in timeRemaining so the continue button can start a fresh timer
 * from there. Spoken cues and a whistle depend on default preferences, while subscription flags in
 * a separate preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are attached; the listeners only
     * use it when clicked, so it exists by then.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Shown when a non-subscriber leaves through the close dialog, and reloaded each time it is
     * closed.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the private preference file holding subscription flags keyed by plan id; the voice
     * and whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Length of the exercise in seconds; used both for the millisecond total and as the progress
     * divisor.
     */
    private int duration;

    /**
     * Set by every control that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise, so the timer stops and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a live tick; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop for a countdown that was still running, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows, spoken before moving to the rest screen.
     */
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false for a plan whose flag was never saved.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        // Asset file name, read below and also handed to the detail screen.
        ejercicioGif ="man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";
        ejercicioNext = getResources().getString(R.string.man_m2_1);


        ImageView icono_rutina2 = (ImageView) findViewById(R.id.image);
        icono_rutina2.setImageResource(R.drawable.clases_b_02);

        TextView titulo2 = (TextView) findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; if opening or reading fails, the catch leaves the
        // view without animation and the countdown still runs.
        byte[] gif = null;
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            gif = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView icono_tool_1 = (ImageView) findViewById(R.id.ejer3);
        icono_tool_1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because isPaused is now true, onStop will not mark the countdown for resumption,
                // so coming back from the detail screen leaves it paused until the user taps
                // continue.
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif1);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the countdown total below is 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the info dialog is opened, like the detail screen.
                isPaused = true;
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility depends only on the monthly flag: true hides the banner, false loads it; the
        // nested biyearly and yearly checks only set GONE again.
        boolean isSubscribedMonthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribedMonthlyPlan) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiyearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiyearlyPlan) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedYearlyPlan) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante
                long remainingTime = timeRemaining;

                // Iniciar el CountDownTimer con el tiempo restante
                    if (countDownTimer != null) {
                        // The old timer is cancelled first so two timers never tick at once and
                        // both write timeRemaining.
                        countDownTimer.cancel();
                    }
                    // Restarts from the saved remaining time with 100 ms ticks, so the readout and
                    // bar pick up where the last tick left them.
                    countDownTimer = new CountDownTimer(remainingTime, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                // Whole seconds left, truncated: 34999 ms shows 34.
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Calcula el progreso de la barra de progreso
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                // Percent left by integer division with divisor duration * 10 =
                                // 350: 35000 ms gives 100, 17500 gives 50, 349 gives 0.
                                progressBar.setProgress(progress);
                                // Actualiza el tiempo restante
                                timeRemaining = millisUntilFinished;
                            } else {
                                // Si se detiene el temporizador, cancelar el timer
                                cancel();
                            }
                        }

                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();


                // The voice cue is on unless the "voz" preference was set false.
                if (sharedPref.getBoolean("voz", true)) {

                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                // The timer cancels on its next tick; timeRemaining keeps the value from the last
                // live tick for the continue button.
                isPaused = true;
            }
        });


        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer stops and onStop leaves resumeOnStart false once
                // this activity is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // leer en voz alta el texto TTS
                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    ttsManager.initQueue(msg1 + msg2);
                }
                // The previous button goes to the Pause_3 rest screen.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so Back from the rest
                // screen does not return here.
                finish();
            }
        });


        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // leer en voz alta el texto TTS
                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioNext;
                    ttsManager.initQueue(msg1 + msg2);
                }
                // The next button goes to Pause_4, the same screen the countdown reaches when it
                // ends.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                MainActivity3 c = null;
                // The dialog builds and shows itself in its constructor; the countdown is then
                // paused behind it.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,link );
                // The chooser lets the user pick which app receives the shared text.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so its fill is drawn from the opposite end.
        progressBar.setRotation(180);
        // Both views are assigned before the first timer starts, because its onTick writes to
        // them.
        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Establecer la duración del CountDownTimer en milisegundos
        long totalDurationInMillis = duration * 1000; // Multiplicar por 1000 para convertir a milisegundos

        // Iniciar el CountDownTimer con la duración total
        countDownTimer = new CountDownTimer(totalDurationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the timer made by the continue button; the two copies must be
                // kept in step.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcula el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si se detiene el temporizador, cancelar el timer
                    cancel();
                }
            }

            public void onFinish() {
                // Both timers end through onCountdownFinish.
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) ;
        // Each time the interstitial closes, another one is requested so it can be shown again
        // later.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user leaves.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown paused by onStop. One the user paused
        // stays paused until the continue button starts a new timer.
        gifImageView.startAnimation();
        // Cleared before the click so a later onStart cannot resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: a new timer from timeRemaining, the GIF
            // restarted, and the spoken cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is remembered; one paused by the user or cancelled stays
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is never null here, since onCreate always creates one before the
            // activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Lógica para mostrar tu AlertDialog personalizado
        new MainActivity3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Zeroed because the last tick can leave a small positive value on the bar.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference was set false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        };

        if (sharedPref.getBoolean("voz", true)) {
            // leer en voz alta el texto TTS
            String msg1 = getResources().getString(R.string.pausa);
            String msg2 = ejercicioNext;
            ttsManager.initQueue(msg1 + msg2);
        }


        // The rest screen that follows is the same one the next button opens.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The same request setup is used for the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the lifecycle forwarding; the banner is forwarded pause, resume and
        // destroy in step with the activity.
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
     * Non-static so its handlers can reach the activity's ad, preference and finish methods;
     * constructing it builds and shows the close-confirmation dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog without leaving; the countdown stays
            // paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawn shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only dismisses; the countdown stays paused until the continue button is
                    // tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Leaving returns to the level's routine screen.
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks have no effect.
                    boolean isSubscribedMonthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribedMonthlyPlan) {
                        boolean isSubscribedBiyearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribedBiyearlyPlan) {
                            boolean isSubscribedYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubscribedYearlyPlan) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as left before finishing so any live tick stops the
                    // timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                };
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same as the close icon: dismiss only, countdown still paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Called at startup and after every close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
