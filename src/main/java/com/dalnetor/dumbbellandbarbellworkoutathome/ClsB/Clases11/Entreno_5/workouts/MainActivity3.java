/*
 * Runs one timed exercise screen inside a workout sequence: a 35-second countdown drives a text
 * counter and a progress bar while an animated GIF from the assets folder loops. Control leaves
 * the screen in three ways: the countdown finishing or the right arrow (both to Pause_4), the left
 * arrow (to Pause_3), or the exit dialog (to Clase11ActivityEntreno5). The click handlers, the
 * timer callbacks and the lifecycle methods share the isPaused, isCanceled and timeRemaining
 * fields, which is how a countdown is stopped and later rebuilt from where it left off. Spoken
 * cues and a whistle follow switches in the default preferences, and ads are shown only when a
 * subscription flag in a separate preferences file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {


    /**
     * Created near the end of onCreate, after the click listeners are set, so those listeners only
     * reach it once a click happens after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Pausing only sets this flag; the running timer notices it on its next tick, at most 100 ms
     * later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still ticking cancels itself instead
     * of updating views that are going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button builds a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it once the screen
     * is visible again.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; the progress formula divides by it, so it must not be zero.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private file (mode 0), apart from the default
     * preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String idKey) {
        return getPreferenceObject().getBoolean(idKey, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk before it returns, so a read that follows right away sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise shown here is fixed in code; only the strings and the GIF asset name
        // identify it.
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);
        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened the error is ignored, and the GIF view stays without an
        // animation while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous info listener below can capture them.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this,DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the initial timer uses 35 × 1000 = 35000 ms.
        int seconds = Integer.parseInt("35");
        duration = seconds;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 dialogInfoClases = new DialogInfoClase16(MainActivity3.this);

            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is false the banner loads, and when it is
        // true the banner is hidden whatever the other two flags hold.
        boolean subs1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subs1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subs2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subs5 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subs5) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();

        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh timer from the saved timeRemaining. The old timer is cancelled
                // below.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Same scaling as the first timer: remaining milliseconds divided by
                            // duration × 10 gives a value from 100 down to 0.
                            int value = (int) (l / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" switch defaults to on, so a missing preference still speaks the resume
                // cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descanso3);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String descanso3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso3);
                }

                // The countdown text freezes at its last value; timeRemaining keeps the point to
                // restart from.
                isPaused =true;

            }
        });

        // Goes back one step: both flags stop the timer, the current exercise name is announced,
        // and Pause_3 opens without a transition.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String entreno = ejercicioName;
                    ttsManager.initQueue(descanso + entreno);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Skips ahead: the same stop as the left arrow, but it announces the next exercise and
        // opens Pause_4, as a finished countdown does.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String entreno = ejercicioNext;
                    ttsManager.initQueue(descanso + entreno);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper class shows its dialog from its constructor, so building it is
                // enough; the countdown then waits behind the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with") ;
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is an int, so the product is computed in int before widening; 35 × 1000 = 35000
        // fits easily.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 35000 ms left the value is 35000 / 350 = 100; with 17500 ms
                    // left it is 50; near the end it reaches 0.
                    int value =(int) (millisUntilFinished /  (duration * 10));
                    progressBar.setProgress( value);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start();
        // Built on the application context and loaded once here; the listener below loads a fresh
        // ad after each close, so one is ready the next time the exit dialog shows it.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    /**
     * onStart also runs on the first launch, when resumeOnStart is still false, so only the GIF
     * animation restarts then.
     */
    @Override

    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resume path stays identical: a new timer
            // from timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is marked for resuming; one the user already
     * paused stays paused when the screen comes back.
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

    /**
     * Replaces the default back behaviour: nothing is closed until the user picks exit in the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-countdown path for both timers: reset the bar, whistle and speak if enabled,
     * then replace this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" switch also defaults to on when it has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String entreno = ejercicioNext;
            ttsManager.initQueue(descanso + entreno);
        }

        // A zero transition together with finish makes the switch immediate and removes this
        // screen from the back stack.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner with the test-device setting; the listener callbacks are empty and
     * change nothing.
     */
    private void setUpBottomBanner() {

        final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner field is set in onCreate before any branch, so these checks pass in normal
        // use.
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
     * Called once at startup and again from onAdClosed, so a new interstitial is requested after
     * each one is dismissed.
     */
    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit-confirmation dialog within its constructor; callers keep no
     * reference to it. The dialog is cancelable, so back or an outside touch only dismisses it,
     * like the close and continue buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this one finished
                    // below. The isCanceled flag below stops the timer.
                    startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase11ActivityEntreno5.class));

                    // As with the banner, only the monthly flag decides; when it is false the
                    // interstitial is shown, otherwise nothing further happens.
                    boolean subs1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (subs1) {
                        boolean subs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subs2) {
                            boolean subs5 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // finish removes this exercise screen, so back from the routine screen does
                    // not return to it.
                    finish();
                }

            });

            // Dismissing does not restart the timer; isPaused stays true until the continue
            // control on the screen is pressed.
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
