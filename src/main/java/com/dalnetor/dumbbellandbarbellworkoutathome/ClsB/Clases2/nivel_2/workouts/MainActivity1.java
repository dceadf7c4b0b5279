/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and a looping GIF loaded
 * from assets, and counts down 35 seconds on a progress bar and a seconds label. Pausing works
 * through the shared isPaused and isCanceled flags, which the running timer checks on each tick
 * and then cancels itself. Resuming builds a fresh timer from the saved timeRemaining. When the
 * countdown ends or the user skips ahead, it optionally whistles and speaks the next exercise,
 * then opens the Pause_2 rest screen. Ads are shown only when the stored monthly subscription flag
 * is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request built here so that this device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file that holds subscription booleans; it is separate from
     * the default preferences read into sharedPref.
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
     * Reads a subscription flag; a key that was never stored reads as false, so the user counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit, so the write reaches disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise details gathered in onCreate and passed on to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken as the text after the pause announcement.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    //configuracion
    private SharedPreferences sharedPref;

    //cronometro
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10 so that the bar
     * runs from 100 down to 0.
     */
    private int duration;

    /**
     * Read by each timer tick: when either flag is true, the tick cancels its own timer instead of
     * updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, which is where the play button restarts the
     * countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";

        ejercicioNext = getResources().getString(R.string.barra_m2_8);

        //nombre
        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_b_02);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, which leaves the GIF view blank.
        try {
            InputStream inputStream = MainActivity1.this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //info
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView img1 = findViewById(R.id.ejer1);
        img1.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info1 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and the user resumes it with the play
        // button.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //cargar configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //cronometro
        String tiempo = "35";
        // The 35 seconds becomes 35000 ms for the first timer and the divisor 350 in the progress
        // formula.
        duration = Integer.parseInt(tiempo);

        //consejos
        ImageView help = findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(MainActivity1.this);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is set up only when the monthly flag is false. Otherwise it is hidden, and
        // the biyearly and yearly checks inside only hide it again.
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

        //boton play
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the saved remaining time, because a cancelled
                // CountDownTimer cannot be restarted.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer was cancelled just above, so only this one keeps ticking every
                // 100 ms.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, 17500 ms left / (35 * 10) gives 50, meaning half the
                            // bar remains.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping the timer here leaves timeRemaining at the value from the
                            // last active tick, so a later resume loses at most about 100 ms.
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //boton pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The running timer stops at its next tick, when it sees this flag.
                isPaused = true;
            }
        });

        //boton atras
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Marks the countdown as cancelled while the exit dialog is open. Only the play
                // button clears this flag again.
                isCanceled = true;
            }
        });

        //boton siguiente
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the current countdown so that it cannot also reach onCountdownFinish and
                // start the rest screen a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ne = ejercicioNext;
                    ttsManager.initQueue(pausa + ne);
                }
                // Unlike the natural finish, this activity is not finished here, so it stays on
                // the back stack below the rest screen.
                Intent intent1 = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
            }
        });

        //boton cerrar
        ImageView back2 = findViewById(R.id.buttonClose);
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only pauses; unlike the left arrow, it does not set isCanceled.
                isPaused = true;
            }
        });

        //boton compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //cronometro
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because the finish path and the buttons speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);

        final long time = duration*1000;
        // Starts counting as soon as the screen is created, with the same tick and finish logic as
        // the play button's timer.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Clicks reach this field, so it is built and starts loading here, in onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so another ad is ready the next time the user exits.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF after onStop stopped it, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // Presses play through code so that the resume follows the same path as a user tap,
        // including the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled is left alone, so returning to the
        // screen does not start it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back is handled by the confirmation dialog instead of closing the screen at once; only
        // the dialog's exit button finishes it.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called by whichever timer reaches zero. It resets the bar, plays the whistle and speech cues
     * if enabled, and hands over to the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" preference also defaults to true, so the whistle plays unless it has been
        // switched off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ne = ejercicioNext;
            ttsManager.initQueue(pausa + ne);
        }
        Intent intent2 = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so leaving the rest screen does not
        // return to a finished countdown.
        finish();
    }
    /**
     * Builds and shows the exit confirmation dialog from inside its constructor, so callers only
     * create it and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touch or back leaves the countdown paused, and the user
            // resumes with play.
            dialog.setCancelable(true);

            // A transparent window background lets the rounded shape of the custom layout show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button confirmer = dialog.findViewById(R.id.buttonSalir);
            Button anuler = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            confirmer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting goes back to the level's class list, and the interstitial is shown
                    // over it for users who are not subscribed.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                    // Only the monthly flag decides; the nested biyearly and yearly checks have
                    // empty bodies and change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that any tick still pending cancels its timer instead
                    // of updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            anuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Loads the bottom banner; it is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() { }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard each lifecycle call, and the banner's own pause, resume and destroy
        // follow the activity.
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
     * Builds a fresh request with the test device each time, because an interstitial must be
     * loaded again after it has been shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
