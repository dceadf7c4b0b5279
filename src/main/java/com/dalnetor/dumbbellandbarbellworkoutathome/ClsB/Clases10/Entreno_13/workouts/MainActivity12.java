/*
 * Runs one timed superset exercise screen. It shows the exercise name and animated GIF, counts
 * down a 35-second timer with a progress bar and spoken cues, and then opens the next pause
 * screen. Pausing works through shared flags: click handlers and lifecycle callbacks set isPaused
 * or isCanceled, and the running CountDownTimer cancels itself on its next tick, leaving the last
 * value in timeRemaining. The continue button builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to carry a running countdown across the screen being hidden.
 * Subscription flags in a private preference file decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private GifImageView gifImageView;
/**
 * Exercise data set once in onCreate; ejercicioNext is the spoken name used when moving forward to
 * the next pause screen.
 */
String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo,ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it also scales the progress bar, so it must be set before
     * either timer is created.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Checked by every timer tick: once either flag is true, the next tick cancels the timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value, so it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription id never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // Text and asset names for this one exercise are fixed here; the GIF name must match a
        // file in the app's assets folder.
        ejercicioName = getResources().getString(R.string.man_m2_9);
       ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
       ejercicioVideo= "ZtcHYLIKiho";
        ejercicioNext = getResources().getString(R.string.barra_m2_15);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if the asset is missing, the IOException is
            // swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //Failed to load gif
        }
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, the timer is not resumed automatically on return and the user
                // must press continue.
                isPaused = true;

                Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving a first timer of 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the exercise while the super-set info dialog is open; resuming also needs
                // the continue button.
                isPaused = true;

                DialogInfoSuperSet cdd = new DialogInfoSuperSet(MainActivity12.this);

            }
        });


        //banner bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            //no pagar ads
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume handler, also triggered from onStart. It clears both flags and starts a
                // new timer from the saved remaining time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTimeInMillis = timeRemaining;
                // Cancels any older timer so that two timers never tick at once and update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto a 0–100 scale: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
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

                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String etexto2 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate; clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(etexto2);
                }
            }
        });
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer is cancelled on its next tick, at most
                // about 100 ms later, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String etexto3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(etexto3);


                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes any tick still queued cancel the timer
                // instead of touching views of the finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);

                }
                // Going back leads to Pause_12, while going forward (right button or timer end)
                // leads to Pause_13.
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                // Zero animations make the switch between exercise and pause screens instant.
                overridePendingTransition(0, 0);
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
                    String pausa = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);

                }
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor builds and shows the dialog itself; the exercise stays
                // paused whichever dialog button is pressed, until continue is tapped.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // exercise first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar by half a turn, so it empties from the other end as progress drops toward
        // zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);


        // Initial countdown that starts as soon as the screen is created, ticking every 100 ms so
        // the display and timeRemaining stay close to the real remaining time.
        int startTimeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // Restarts the GIF each time the screen becomes visible, including the first time after
        // onCreate, when resumeOnStart is still false.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue button so the restart uses the same code path and the saved
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for automatic resume; a paused or cancelled one
        // stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, because ticks may not run
            // while the screen is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    /**
     * Without a call to super, the back key never closes the screen directly; it pauses the
     * exercise and asks through the close dialog instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wrapper whose constructor creates, wires and shows a confirmation dialog; callers need only
     * construct it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so that only the custom layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stop the countdown when quitting the routine
                    isCanceled = true;
                    // Quitting returns to the routine's overview activity and finishes this one,
                    // leaving it off the back stack.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno13.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the timer stays paused until the screen's own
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
     * Called when the timer reaches zero: plays the optional whistle ("pito", default true),
     * speaks the next exercise, then opens Pause_13.
     */
    private void onCountdownFinish() {
        // Reset the progress bar back to zero
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        Intent i = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so ads served to that device are test
        // ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Listener callbacks are empty, so banner load and close events cause no action here.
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
        // The banner is found in onCreate even when it is hidden, so these lifecycle calls reach
        // it in both cases; the null check only matters if onCreate did not get that far.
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
