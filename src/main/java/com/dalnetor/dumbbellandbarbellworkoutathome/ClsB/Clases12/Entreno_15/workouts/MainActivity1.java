/*
 * Runs one timed exercise screen: it plays an exercise GIF from assets, counts down a fixed
 * duration on a progress bar and a seconds label, and then moves to the Pause_2 screen with an
 * optional whistle and spoken message. The flags isPaused and isCanceled are shared by every click
 * handler, the lifecycle methods and the timers: setting either one makes the next tick cancel the
 * running timer. The continue button resumes by building a new timer from timeRemaining. onStop
 * and onStart use resumeOnStart to pause a running countdown and resume it later. A bottom banner
 * and an interstitial are loaded unless the monthly subscription flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Test device ID passed to both ad requests, in setUpBottomBanner and requestNewInterstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise; it is appended to the spoken pause message in
     * onCountdownFinish and the right-arrow handler.
     */
    String ejercicioNext;
    /**
     * Created and initialized in onCreate before the first timer starts, because ticks can finish
     * into onCountdownFinish, which speaks through it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first countdown length and scales the progress value
     * in both tick handlers.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) toggles, both read with a
     * default of true.
     */
    private SharedPreferences sharedPref;
    /**
     * Read on every tick: while true, the tick cancels its timer instead of updating the display,
     * so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;

    /**
     * Same role as isPaused, but it is set when the user leaves the exercise. Only the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value, so it is 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it paused a running countdown, so onStart resumes only timers the
     * user did not pause.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Restarts the GIF. If onStop interrupted a running countdown, it clears the flag first and
     * then clicks the continue button, so the resume happens once per stop.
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
        // A countdown the user already paused or canceled is left alone, so returning to the
        // screen does not restart it. countDownTimer is non-null here because onCreate starts one.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    //botón Atrás
    @Override
    public void onBackPressed() {
        // super is not called, so Back alone does not close the activity: it opens the close
        // dialog and pauses the countdown at its next tick.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; callers keep no reference. Close
     * and continue only dismiss it, while exit leaves the exercise.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(
                final Context context
        ) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog without touching the flags, so
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CIERRA EL DIALOGO
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine screen. An interstitial follows only when the monthly
                    // flag is false; when it is true, no ad is shown whatever the biyearly and
                    // yearly flags hold.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));
                    //SHOW INTERSTITIAL IF NOT SUBSCRIBE
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //suscribe
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as canceled so no leftover tick continues it and onStop
                    // does not arm resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached from onFinish of either timer. Progress is zeroed because the last 100 ms tick
     * leaves a small nonzero value. The activity then hands over to Pause_2 with no transition
     * animation and finishes itself.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Set progress to 0 when countdown timer finishes
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Custom message
        if (sharedPref.getBoolean("voz", true)) {
            String messageStart = getResources().getString(R.string.pausa);
            String messageNext = ejercicioNext;
            // The two strings are joined with no separator, so any spacing must come from the
            // resource text.
            String message = messageStart + messageNext;
            ttsManager.initQueue(message);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //interstitial
    private InterstitialAd mInterstitialAd;

    //admob---bottom banner
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode. This file is separate from the default preferences used for the
     * voice and whistle toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    //subscribed items

    public boolean getSubscribeItemValueFromPref(String key) {
        // Keys that were never saved read as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, the TTS manager and the first timer are set up in this order so that the timer,
        // which starts at the end, finds progressBar, textView and ttsManager assigned.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = this.getResources().getString(R.string.man_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        // Here the next-exercise name is the same string resource as the current exercise name.
        ejercicioNext = this.getResources().getString(R.string.man_m3_1);

        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory. An IOException is swallowed, so a missing asset
        // leaves the view without an image while later start and stop calls still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //initialize values to Details Activity

        final String titulodetalle = ejercicioName;
        // Final copies that the anonymous click listener below can capture.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer1);
        img.setImageResource(R.drawable.ic_tool_8);
        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here also means onStop sees isPaused as true and does not set
                // resumeOnStart, so returning from the detail screen does not resume on its own.
                isPaused = true;
                final Intent i = new Intent(MainActivity1.this, DetailActCls.class);
                i.putExtra("titulo", titulodetalle);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives a first countdown of 35000 ms. Progress is millis / 350, so it goes
        // from 100 at the start to 50 at 17500 ms and reaches 0 at the end.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is open; resuming needs the continue
                // button.
                isPaused = true;
                DialogInfoClase9Entreno7 dialog = new DialogInfoClase9Entreno7(MainActivity1.this);
            }
        });

        //bottom banner admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //if already subscribe then don't show ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden and never
            // loaded, and the nested checks only hide it again. Otherwise setUpBottomBanner loads
            // it.
            mBottomBanner.setVisibility(View.GONE);
            //check for subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //check for subscription
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
            //if not subscribe the show ads
        } else {

            setUpBottomBanner();
        }

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper timer cannot be resumed, so a new one is built from timeRemaining.
                // Both flags are cleared first, or the new timer would cancel itself on its first
                // tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer so that two timers never tick against the same fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the seconds, so 34999 ms shows as 34.
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancels itself from inside the tick, leaving timeRemaining at the
                            // last unpaused value for the next resume.
                            cancel(); // Stop the timer when isPaused or isCanceled is true
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume announcement is spoken on every press, including the automatic one
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        ////////////Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Custom message
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                // Only the flag is set; the timer stops itself at its next tick.
                isPaused = true;
            }
        });
        ////////////Botón atrás
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Also sets isCanceled, which stays set even if the dialog is dismissed, until the
                // continue button clears it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;


            }
        });
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: the flags stop the timer, and the pause message
                // and Pause_2 screen follow without a whistle. This handler does not call
                // finish(), so this activity stays beneath Pause_2.
                isPaused = true;
                isCanceled = true;


                //if need voice is On

                if (sharedPref.getBoolean("voz", true)) {
                    String messageStart = getResources().getString(R.string.pausa);
                    String messageNext = ejercicioNext;
                    String message = messageStart + messageNext;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);


            }
        });
        ImageView buttonCloseRut = (ImageView) findViewById(R.id.buttonClose);

        buttonCloseRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as the Back key: it shows the close dialog and pauses without
                // canceling.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens; it sends the app's store link as plain
                // text.
                isPaused = true;
                //share
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain toward the opposite side as progress falls.
        progressBar.setRotation(180);// rotación en 180°

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer when the activity is created
        long countdown = (duration * 1000);
        // The first countdown starts as soon as the screen is created, with no press needed, and
        // its ticks fill timeRemaining for later resumes.
        countDownTimer = new CountDownTimer(countdown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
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
        }.start();

        //setup interstitial banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit ID comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so a later exit has an ad
        // ready to show.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                //if user close the ads,then load new ads
                requestNewInterstitial();
            }
        });

        // First interstitial load, so one can be ready by the time the exit button is pressed.
        requestNewInterstitial();

    }

    //banner
    private void setUpBottomBanner() {
        //Admob banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Both listener callbacks are empty, so the banner's load outcome has no effect on the
        // screen.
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
        if (mBottomBanner != null) {
            // Passes the activity lifecycle on to the banner; onPause and onDestroy do the same
            // below.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy ad view
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //interstitial setup
    private void requestNewInterstitial() {
        // A fresh request is built for each interstitial load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
