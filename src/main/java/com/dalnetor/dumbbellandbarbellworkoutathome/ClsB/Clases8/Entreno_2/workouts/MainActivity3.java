/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then starts a 35-second countdown that updates a text timer and a progress bar every 100
 * ms. When the countdown ends it plays a whistle, speaks a cue and moves to Pause_4. The flags
 * isPaused and isCanceled are shared by every control and both timers: any handler that sets one
 * makes the running timer cancel itself on its next tick. timeRemaining, saved on each live tick,
 * lets the continue button rebuild a timer from where it stopped. onStop and onStart use
 * resumeOnStart to pause the screen while hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3  extends AppCompatActivity {
    /**
     * Created in onCreate before the first timer starts, so the click handlers and
     * onCountdownFinish, which all call initQueue, can only run once it exists.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Length of the countdown in seconds; it sets both the total milliseconds and the divisor that
     * turns milliseconds left into a 0–100 progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Read on every timer tick; setting it stops the running timer within one 100 ms interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so onStart resumes only a countdown
     * that the user had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        /**
         * Ejercicio
         */

        ejercicioName = (getResources().getString(R.string.man_m2_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m2_1));
        ejercicioGif = ("man_m2_1.gif");
        ejercicioVideo = ("EsdA3JnQwq8");
        ejercicioNext = (getResources().getString(R.string.man_m2_1));
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback; on an IOException the view stays
        // empty and the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }
        // Final copies so the anonymous info listener below can capture the current exercise
        // values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and animation, then opens the detail screen with the four exercise
        // values as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /**
         * menu audio
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * menu tiempo
         */

        duration = Integer.parseInt("35");

        /**
         * Info cuadro
         */

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and pauses the timer before the info dialog appears, so the
        // countdown does not run while the dialog is read.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity3.this);
            }
        });

        /**
         * Adds Banner
         */

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        /**
         * Inentar si es pro
         */

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is stored as true; the banner is then hidden
            // whatever the biyearly and yearly flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // A missing monthly key reads as false, so the banner is loaded by default.
            setUpBottomBanner();
        }

        /**
         * Pause
         */

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first so two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining rather than the full duration. Its
                // divisor duration*10 equals percentForSec below: with 35 it is 350, so 35000 ms
                // shows 100 and 17500 ms shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The tick that cancels does not update timeRemaining, so the saved value
                        // stays at the last displayed tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progression = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progression);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is gated by the "voz" preference, which defaults to true when
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick and keeps
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer cancels before the screen is replaced by
                // Pause_3. Passing 0, 0 to overridePendingTransition removes the switch animation,
                // and finish drops this screen from the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = (getResources().getString(R.string.pausa));
                    String s2 = (ejercicioName);
                    String text = s1 + s2;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left button, but it announces ejercicioNext and goes to Pause_4, the
                // screen the countdown reaches on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = (getResources().getString(R.string.pausa));
                    String s2 = (ejercicioNext);
                    String text = s1 + s2;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * DialogCerrarRutina
         */

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the countdown; its continue and close buttons just
                // dismiss, so the user resumes with the continue button.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * Share
         */

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser so the countdown does not run out while the user
                // is in another app.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /**
         * Count down
         */

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView   = findViewById(R.id.timer);
        // Must be initialised before any handler or onCountdownFinish can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Milliseconds per one percent of progress: 35*1000/100 = 350, so 10500 ms left gives
        // 10500/350 = 30.
        final int percentForSec = (duration * 1000)/100;
        // The countdown starts as soon as the screen is created, with no user action.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progression = (int) (millisUntilFinished / percentForSec);
                    progressBar.setProgress(progression);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                    // Runs only if no flag stopped the timer earlier, because a cancelled timer
                    // does not reach onFinish.
                    onCountdownFinish();
            }
        }.start();

        /**
         * Adds interstitial
         */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so one can be loaded before
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial();

    }

    /**
     * Save & Restore
     */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private file shared by all screens that use PREF_FILE, kept apart from the
        // default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Absent keys read as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted. When resumeOnStart is set, the code clicks the
        // continue button so the usual rebuild from timeRemaining runs, including its voice cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resumption; a screen the user paused or left stays
        // paused when it is shown again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the workout while it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Time Timer
     */

    private void onCountdownFinish() {
        // Progress is set to 0 because the last tick, up to 100 ms before the end, can leave a
        // small value showing.
        progressBar.setProgress(0);
        // The whistle and the spoken next-exercise cue are each gated by their own preference, and
        // both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
          }
        if (sharedPref.getBoolean("voz", true)) {
            String s1 = (getResources().getString(R.string.pausa));
            String s2 = (ejercicioNext);
            String text = s1 + s2;
            ttsManager.initQueue(text);
        }
        // Moves to Pause_4 with no transition animation and removes this screen, the same way the
        // right button does.
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Adds Banner
     */

    private void setUpBottomBanner() {
        AdRequest adRequest = null;

        // The built request is passed straight to the banner; listener callbacks are empty, so
        // load results change nothing here.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner is found in onCreate, so each check only passes the activity lifecycle on to
        // the AdView once it exists.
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
     * Adds interstitial
     */

    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        AdRequest adRequest = null;

        // Builds a fresh request on each call, used both at startup and after each interstitial is
        // closed.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * All the work is in the constructor, which builds and shows the exit dialog. The object is
     * not kept, and its buttons reach the activity's fields and methods directly.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the workout stays paused because every caller set isPaused
                    // before opening the dialog.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the routine screen. The interstitial is shown only when the
                    // monthly flag is false; the nested checks do nothing when it is true.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno2.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled stops the timer for good before finish removes this screen.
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

            // Nothing happens until show; the dialog can also be cancelled with back or by
            // touching outside it, which just dismisses it.
            dialog.show();
        }
    }
}
