/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds on a text label and a progress bar, and then opens the
 * Pause_10 screen. A CountDownTimer drives the count, and the shared flags isPaused and
 * isCanceled, together with timeRemaining, let the pause, resume, info, close and share controls
 * stop it at its next tick. Resuming starts a fresh timer from where the last one stopped. onStop
 * and onStart use resumeOnStart to halt a running countdown and restart it later, and spoken cues
 * and a whistle follow the "voz" and "pito" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    /**
     * Stays null until near the end of onCreate; the click listeners only reach it when tapped,
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that covers or leaves the screen and read on each tick; a tick that
     * sees it set cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, and cleared only by the continuar
     * button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, written on each running tick; the continuar button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as the test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device that never stored a subscription counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns a success flag, which is dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Titulo Desc Gif
        ejercicioName = (getResources().getString(R.string.man_m8_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m8_1));
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        // Spoken after the pausa string when moving forward or when the countdown ends.
        ejercicioNext = (getResources().getString(R.string.man_m8_1));

        //Header
        ImageView bannerhejercicio = findViewById(R.id.image);
        bannerhejercicio.setImageResource(R.drawable.clases_b_06);

        TextView tituloejercicio = findViewById(R.id.titulo);
        tituloejercicio.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened, the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Btn Info

        final String titu = ejercicioName;
        // Final copies captured here for the info listener below.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView buttonSetPause_play_1 = (ImageView) findViewById(R.id.ejer9);
        buttonSetPause_play_1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Marks the countdown as paused before the details screen opens. Because the flag
                // is already set, onStop does not mark it for resume, so it stays stopped until
                // continuar is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String metDu = "35";

        // A duration of 35 gives 35000 ms for the timer and a progress divisor of 350.
        duration = Integer.parseInt(metDu);

        // Btn Info Clases
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8 dialogo = new DialogInfoClases8(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold; otherwise the banner is loaded.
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

        //Continue, Pause
        ImageView buttonpp = (ImageView) findViewById(R.id.continuar);
        buttonpp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                // Both flags are cleared so the new timer's ticks pass the running check.
                isCanceled = false;
                // Resume the CountDownTimer from its current state
                long timeRemaining = MainActivity9.this.timeRemaining;
                // A fresh timer starting at the stored remaining time. The earlier one is cancelled
                // first if it still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 20000 ms stored, the new timer counts down from 20000, and
                // its first progress value is 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps the time left to 0–100. For example, 35000 /
                            // 350 = 100, 17500 / 350 = 50, and the label shows 17500 / 1000 = 17
                            // seconds.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            MainActivity9.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds a flag set stops this timer without storing its
                            // time.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish(); // Call the onCountdownFinish() method
                    }
                }.start();

                // Voice cues are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_ejercicio);
                }
            }
        });
        ImageView buttonpa = (ImageView) findViewById(R.id.pausa);
        buttonpa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_ejercicio);
                }
                // Pausing only sets the flag. The timer stops on its next tick without storing
                // that tick, so resuming restarts from the last value stored while running.
                isPaused = true;
            }
        });

        // Weiter Back

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the old timer cancels on its next tick instead of running
                // on to onCountdownFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String th_ejercicio = getResources().getString(R.string.pausa);
                    String theNextExercise = ejercicioName;
                    ttsManager.initQueue(th_ejercicio + theNextExercise);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between the screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String th_ejercicio = getResources().getString(R.string.pausa);
                    String theNextExercise = ejercicioNext;
                    ttsManager.initQueue(th_ejercicio + theNextExercise);
                }
                // The same pause screen that the countdown opens when it ends on its own.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Btn Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the instance need not be
                // kept.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Btn Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Both views must be bound before the timer starts, since onTick writes to them.
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so it is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for the first run.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    MainActivity9.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Call the onCountdownFinish() method
            }
        };
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing a shown interstitial loads the next one, so a later show has an ad ready.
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
        // Runs on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, so resuming after a stop also rebuilds the
            // timer and speaks the sn_weiter cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One the user had paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the exit
        // dialog.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, untitled dialog on a transparent background, offering to exit
     * the routine or go back to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; isPaused stays set, so the
                    // countdown remains stopped until the screen's continuar button is pressed.
                    dialogo.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exiting opens the routine's overview screen and, when the monthly flag is
                    // false, shows the interstitial.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Flags the countdown as cancelled so its next tick stops the timer after this
                    // screen finishes.
                    isCanceled = true;
                    dialogo.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogo.dismiss();

                }
            });

            dialogo.show();
        }
    }

    /**
     * Called from the timer's onFinish when the count reaches zero without being cancelled.
     */
    private void onCountdownFinish() {

        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String th_ejercicio = getResources().getString(R.string.pausa);
            String theNextExercise = ejercicioNext;
            ttsManager.initQueue(th_ejercicio + theNextExercise);
        }

        // Opens the next pause screen without animation and ends this exercise.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // The banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(deviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only forward to the base listener.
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed along with the activity lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time it is called: once in onCreate and again after each
        // close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
