/*
 * Runs one timed exercise screen of a workout. It shows the exercise GIF and title, counts down a
 * fixed number of seconds on a text view and a progress bar, then opens the next pause screen. The
 * countdown is paused by setting isPaused and letting the next tick cancel the timer. Continue
 * builds a fresh timer from timeRemaining, and onStop/onStart use the same path to pause and
 * resume. Optional voice prompts and a whistle depend on the "voz" and "pito" preferences, and
 * banner and interstitial ads depend on stored subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; the name, description, GIF asset name and video id are
     * also passed to the detail screen, and ejercicioNext is spoken before moving to the next
     * pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It scales the timer (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set true to stop the countdown. The running timer is not cancelled directly: its next onTick
     * sees the flag and cancels itself, so timeRemaining keeps the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so any tick still pending cancels the timer instead of updating
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the continue button starts a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can restart it once.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a subscription key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemName, false);
    }

    /**
     * commit() writes synchronously, so the flag can be read back right away.
     */
    public void saveSubscribeItemValueToPref(String ItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemName, value);
        editor.commit();
    }

    /**
     * Wires every control, starts the first countdown and starts loading an interstitial. The TTS
     * manager is created before the countdown starts, which can call onCountdownFinish, and the
     * click handlers use it only when a user taps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        ejercicioNext = getResources().getString(R.string.man_m1_20);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read, the IOException is ignored and setup continues without GIF
        // bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener read the exercise values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imgWatch = findViewById(R.id.ejer9);
        imgWatch.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown; it resumes only through the continue
        // button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent open = new Intent(MainActivity9.this, DetailActCls.class);
                open.putExtra("titulo", titu);
                open.putExtra("desc", des);
                open.putExtra("gif", g);
                open.putExtra("video", v);
                startActivity(open);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 35 second exercise. The progress divisor becomes 350, so 35000 ms left gives 100 and
        // 17500 ms left gives 50.
        duration = Integer.parseInt("35");

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno5(MainActivity9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks set the same visibility again. Otherwise a banner ad is requested.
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

        ImageView goContinue = findViewById(R.id.continuar);

        // Resumes from timeRemaining. Any existing timer is cancelled first so two timers never
        // update the same views, and the flags are cleared before start so the first tick is not
        // treated as paused.
        goContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down with the time. For example, 7000 ms left with
                            // duration 35 gives 7000 / 350 = 20.
                            int numberToProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(numberToProgress);
                            // Recorded only on live ticks, so a pause keeps the value from the
                            // tick before the pause was seen.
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

                // text reader
                if (sharedPref.getBoolean("voz", true)) {
                    String cuentoP = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuentoP);
                }

            }
        });

        ImageView goPausa = findViewById(R.id.pausa);

        // Pausing only raises the flag. The timer stops on its next tick, at most about 100 ms
        // later.
        goPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String cuentoP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuentoP);
                }

                isPaused = true;
            }
        });

        ImageView goButLeft = findViewById(R.id.left);

        // Marks the countdown cancelled before starting Pause_9, so a tick that arrives while the
        // activity is finishing does nothing but cancel. The voice prompt names the current
        // exercise.
        goButLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // text reader

                if (sharedPref.getBoolean("voz", true)) {
                    String cuentoP = getResources().getString(R.string.pausa);
                    cuentoP += ejercicioName;
                    ttsManager.initQueue(cuentoP);
                }


                Intent intent;
                intent = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        ImageView goButRight = findViewById(R.id.right);

        // Same as the left button, but it opens Pause_10 and announces ejercicioNext, the same
        // path as a finished countdown.
        goButRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // text reader

                if (sharedPref.getBoolean("voz", true)) {
                    String cuentoP = getResources().getString(R.string.pausa);
                    cuentoP += ejercicioNext;
                    ttsManager.initQueue(cuentoP);
                }

                Intent intent;
                intent = new Intent(MainActivity9.this, Pause_10.class);
                MainActivity9.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        ImageView goButClose = findViewById(R.id.buttonClose);

        goButClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the object is enough, because its constructor shows the dialog. The
                // reference is not kept.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the opposite side as the progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run of the countdown, with ticks every 100 ms. The text shows whole seconds
        // rounded down, so 34999 ms displays 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int numberToProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(numberToProgress);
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another one is requested so one may be ready for
        // the next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the countdown only when onStop paused it. It reuses the continue button handler
     * through performClick, so the resume voice prompt also plays.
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

    /**
     * Only a running countdown is marked for resume. A user pause or a cancel stays as it is, so
     * coming back does not restart it. The timer is cancelled here directly rather than waiting
     * for a tick, because ticks may arrive while the activity is stopped.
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
     * super is not called, so back never leaves directly. The confirmation dialog decides, and the
     * countdown is paused while it shows.
     */
    @Override
    public void onBackPressed() {
        // ask before leaving the routine instead of closing right away
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It clears the bar, optionally whistles and speaks the
     * next exercise, then replaces this screen with Pause_10 with no transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String cuentoP = getResources().getString(R.string.pausa);
            cuentoP += ejercicioNext;
            ttsManager.initQueue(cuentoP);
        }

        Intent intent;
        intent = new Intent(MainActivity9.this, Pause_10.class);
        MainActivity9.this.startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity9.this.finish();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
     * listener overrides only call the defaults.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    /**
     * The banner follows the activity lifecycle. The null checks cover any call before
     * findViewById has run in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Loads the next interstitial with the same test-device request. It runs once in onCreate and
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // dialog asking whether to leave the routine
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog on a transparent background. Both the close icon
         * and the continue button only dismiss it, and they do not restart the countdown paused by
         * the caller.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();//cierra la ventana
                }
            });

            // Opens Clase13ActivityEntreno22 and shows the interstitial unless the monthly flag is
            // set (the nested checks change nothing). It then marks the countdown cancelled and
            // finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity9.this.startActivity(new Intent(MainActivity9.this.getApplicationContext(), Clase13ActivityEntreno22.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                        mInterstitialAd.show();
                }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();//cierra la ventana
                }
            });

            dialog.show();

        }
    }
}
