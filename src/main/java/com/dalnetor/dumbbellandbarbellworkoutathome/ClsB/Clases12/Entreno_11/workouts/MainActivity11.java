/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown whose ticks update a seconds label and a progress bar. Two flags,
 * isPaused and isCanceled, are shared by the buttons, the lifecycle callbacks and the timer; when
 * either is set, the running timer cancels itself on its next tick, and timeRemaining keeps the
 * last ticked value. The continue button builds a fresh timer from that value. When the countdown
 * ends or the right arrow is pressed, the screen may whistle and speak, opens Pause_12 and
 * finishes; the left arrow opens Pause_11 instead. Banner and interstitial ads are set up unless
 * the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the info, pause, close, share and arrow buttons, the back key and onStop; read by
     * each timer's tick callback and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit dialog; unlike isPaused, only the continue button clears it.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop halted while it was running, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also used as the progress divisor in onTick.
     */
    private  int duration;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private preference file holding one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER" ;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for any product id that was never saved.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(
            String key, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. On an IOException the GIF view stays empty and
            // setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String tituloString = ejercicioName;
        final String descGAString = ejercicioDesc;
        final String gifGAString =  ejercicioGif;
        final String videoGAString = ejercicioVideo;

        ImageView Ejercicio = (ImageView) findViewById(R.id.ejer11);
        Ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mInfo = (LinearLayout) findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause, so the timer cancels on its next tick. Because isPaused is
                // already true when onStop runs, resumeOnStart stays false, and after returning
                // from the detail screen the user must tap continue.
                isPaused = true;
                Intent myIntent = new Intent(MainActivity11.this, DetailActCls.class);
                myIntent.putExtra("titulo", tituloString);
                myIntent.putExtra("desc", descGAString);
                myIntent.putExtra("gif", gifGAString);
                myIntent.putExtra("video", videoGAString);
                startActivity(myIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a literal, giving a fixed 35-second exercise.
        duration = Integer.parseInt("35");

        final ImageView mInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. If it is true the banner is hidden and the nested checks
        // set the same GONE again; if it is false the banner loads, whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long millisInFuture = timeRemaining;
                // Any previous timer is cancelled first, so two timers never tick and write
                // timeRemaining at the same time.
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        // Cancelling inside the tick is how pause takes effect; the timer keeps
                        // its last timeRemaining.
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // The divisor is duration*10 = 350 for 35 s. For example, 35000 ms
                            // gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice preference defaults to on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;
            }
        });

        ImageView mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the running timer stops before this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(speech + ejercicioName);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing 0,0 removes the transition animation, so the swap to the pause screen
                // looks immediate.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from Pause_11 does
                // not return here.
                finish();
            }
        });

        ImageView mRight = (ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(speech + ejercicioNext);
                }

                // Same destination as a countdown that runs out, so the right arrow skips the
                // remaining time.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing keeps the countdown from
                // running out behind it.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser covers the screen; the user must tap continue to
                // restart the countdown.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotation by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created before any click can run, since the listeners above call ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms, ticking every 100 ms.
        long millisInFuture = 1000 * duration;
        long countDownInterval = 100;

        // progressBar and textView are assigned above, so the first tick never touches a null
        // field.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad after each close so a later exit can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // The animation restarts here. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resume. It is cancelled directly, not
     * left to the next tick, so no time passes while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing the screen, and pauses the countdown
        // while it is shown.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer's onFinish fires, and ends with the same Pause_12 hand-off as the right
     * arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle preference defaults to on when unset, like the voice preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            ttsManager.initQueue(speech + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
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
        // The null check matters only if the view lookup failed; the banner is otherwise always
        // assigned in onCreate.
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
        // Releases the banner's resources together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the exit dialog from its constructor; callers keep no reference and pause
     * the countdown themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog buttonClose = new Dialog(context);
            buttonClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
            buttonClose.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            buttonClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            buttonClose.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) buttonClose.findViewById(R.id.buttonCerrar);
            Button salir = (Button) buttonClose.findViewById(R.id.buttonSalir);
            Button continuar = (Button) buttonClose.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue icon is tapped.
                    buttonClose.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Starts the routine screen; isCanceled below makes the current timer cancel on
                    // its next tick, and the dialog is then dismissed and this screen finished.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    buttonClose.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Behaves like the close icon: the dialog goes away and the countdown stays
                    // paused.
                    buttonClose.dismiss();
                }

            });

            buttonClose.show();

        }

    }
}
