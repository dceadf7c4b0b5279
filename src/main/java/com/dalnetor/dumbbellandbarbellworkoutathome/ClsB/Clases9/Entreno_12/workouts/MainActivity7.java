/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * GIF from assets, then counts down 35 seconds on a text label and a progress bar; when the count
 * ends or the right arrow is tapped it opens Pause_8, and the left arrow opens Pause_7. Pausing
 * works through the shared isPaused and isCanceled flags: each timer tick cancels the timer when
 * either flag is set, and otherwise stores the remaining milliseconds in timeRemaining, from which
 * the continue control builds a fresh timer. Voice prompts and a whistle depend on the default
 * preferences "voz" and "pito". The bottom banner and the interstitial shown on leaving are
 * skipped when the monthly subscription flag in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {


    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; the timer runs for duration * 1000 ms, and the progress
     * value divides by duration * 10.
     */
    private int duration;
    /**
     * Set by every control that leaves or interrupts the exercise; a running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit), so onStop does not arm a restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. It stays 0 until the first tick, and each
     * timer built by the continue control starts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it exactly once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device id to every ad request built here, both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the subscription flags live in this named file, separate from
        // the default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String strSubs) {
        // A key that was never written reads as false, so a missing subscription entry counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(strSubs, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the flag is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //INFORMACION EJERCICIO
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";
        ejercicioNext = getResources().getString(R.string.barra_m7_5);

        ImageView icon= findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_b_09);

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the file cannot be opened the
        // IOException is swallowed and the view simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into locals so the anonymous click listener below can capture them.
        String titulo_info = ejercicioName;
        String desc_info = ejercicioDesc;
        String gif_info = ejercicioGif;
        String video_info = ejercicioVideo;

        ImageView instrument = findViewById(R.id.ejer7);
        instrument.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = findViewById(R.id.info);

        // Opening the detail screen stops the GIF and sets isPaused, so the countdown halts and
        // waits for the continue control when the user comes back.
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_info);
                intent.putExtra("desc", desc_info);
                intent.putExtra("gif", gif_info);
                intent.putExtra("video", video_info);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);
        // 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Showing the info dialog also pauses; closing it does not resume, so the continue control
        // must be pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it; the inner
        // biyearly and yearly checks set the same GONE visibility again.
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


        ImageView continuar = findViewById(R.id.continuar);
        // Listeners here refer to ttsManager, progressBar and textView, which are assigned later
        // in onCreate; this works because clicks are delivered only after onCreate returns.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the saved milliseconds; the old timer is cancelled first so two
                // timers never tick and overwrite timeRemaining at once.
                long timeRemaining = MainActivity7.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer continues from the saved value with 100 ms ticks. Pressing
                // continue while already running restarts from the last stored tick, losing at
                // most about 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks both flags and cancels the timer, so setting isPaused or
                        // isCanceled stops it within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34,999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100. With duration 35 the divisor is
                            // 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished; // Actualizar el valor de timeRemaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice prompts default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only sets the flag; the live timer cancels itself on its next tick, after
                // storing the remaining time on the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set before leaving, so the timer stops and onStop does not arm
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String v1 = getResources().getString(R.string.pausa);
                    String v2 = ejercicioName;
                    ttsManager.initQueue(v1 + v2);
                }
                // The left arrow goes to Pause_7 and the right arrow to Pause_8; both end this
                // activity without an animation.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String v1 = getResources().getString(R.string.pausa);
                    String v2 = ejercicioNext;
                    ttsManager.initQueue(v1 + v2);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Opens the exit dialog and pauses. Choosing to stay only dismisses the dialog, so the
        // countdown remains stopped until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise like the other interruptions, then offers plain text through
        // the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created before the first timer starts, since onCountdownFinish and the controls queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // The first countdown covers the full 35,000 ms; it uses the same tick logic as the timers
        // built by the continue control.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity7.this.timeRemaining = millisUntilFinished; // Actualizar el valor de timeRemaining
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Preload an interstitial ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Define the ad Unit ID.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Check if the ad is loaded or not.
        mInterstitialAd.isLoaded();
        // The interstitial is requested once at start and again after each close, so a loaded ad
        // is normally ready when the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        //start load ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, where resumeOnStart is still false and only the GIF
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts the countdown through the continue control's own listener, so the remaining
            // time, the flags and the voice prompt are handled the same way as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; if the user had already paused, the screen stays
        // paused on return instead of auto-resuming.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small non-zero value before the timer
        // finishes.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String v1 = getResources().getString(R.string.pausa);
            String v2 = ejercicioNext;
            ttsManager.initQueue(v1+v2);
        }
        // Finishing naturally leads to the same next screen as the right arrow.
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        String testDeviceId = DEVICE_ID;
        // The banner request marks DEVICE_ID as a test device; the listener callbacks attached
        // after loading do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {

                                        }

                                        @Override
                                        public void onAdClosed() {
                                        }

                                    }
        );
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; the null check covers a lifecycle
            // call arriving before onCreate has assigned it.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is paused
     */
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance shows the exit dialog immediately; the object itself is not kept by its
     * callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back inside the dialog dismisses it with
            // the same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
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
                    // Exiting opens the workout overview screen, shows the interstitial unless the
                    // monthly flag is set, marks the exercise canceled so onStop does not arm a
                    // restart, and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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

            dialog.show();
        }
    }

    /**
     * Builds a fresh request each time, since a shown interstitial must be loaded again before it
     * can show another ad.
     */
    private void requestNewInterstitial() {
        String testDeviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
