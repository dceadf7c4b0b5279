/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF,
 * counts 35 seconds down on a text field and a progress bar, then whistles, speaks the next step
 * and hands over to Pause_2. The pause, info, share, close, back and arrow handlers set the shared
 * isPaused or isCanceled flags, and a running timer cancels itself on its next tick when either
 * flag is set. Continuing replaces the timer with a new one that starts from timeRemaining. onStop
 * and onStart use resumeOnStart to stop a running countdown while the screen is hidden and to
 * resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields shared by the click handlers, both timer instances and the
 * lifecycle callbacks, so every path reads and writes the same flags.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Shown only when leaving through the close dialog while the monthly subscription flag is
     * false; it is reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request built here, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference store that holds subscription flags keyed by product ID; the
     * voice and whistle settings live in the default store instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown for a reason that may later be resumed, while isCanceled marks
     * the exercise as abandoned; either one makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue handler starts
     * its new timer from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so that onStart can restart it;
     * screens opened after a manual pause leave it false, and the countdown stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; it also scales the progress value in both tick handlers.
     */
    private int duration;

    /**
     * Each call fetches the store again; mode 0 keeps it private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String ProductID) {
        return getPreferenceObject().getBoolean(ProductID, false);
    }

    public void saveSubscribeItemValueToPref(String ProductID, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(ProductID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        // ejercicioNext is the text spoken after the pause word when this exercise ends; here it
        // reads the same string resource as the title.
        ejercicioNext = getResources().getString(R.string.barra_m1_4);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully from the app assets into a byte array and handed to the view as
        // bytes.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the exercise simply shows no animation
        }

        // Final copies let the anonymous listener below read these values when it builds the
        // detail intent.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag alone halts the countdown, because the timer cancels itself on its next
                // tick; returning does not resume it, since onStop then finds isPaused already
                // set.
                isPaused = true;
                Intent ejercicioDetailIntent = new Intent(MainActivity1.this, DetailActCls.class);
                ejercicioDetailIntent.putExtra("titulo", title);
                ejercicioDetailIntent.putExtra("desc", description);
                ejercicioDetailIntent.putExtra("gif", gifName);
                ejercicioDetailIntent.putExtra("video", videoId);

                startActivity(ejercicioDetailIntent);
            }
        });

        // The default preferences hold the voz and pito switches, and both count as on when
        // missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35 seconds, which gives 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5((MainActivity1.this));
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides here. When it is true the banner is hidden and no ad is
        // requested, and the biyearly and yearly checks inside only repeat the hiding. When it is
        // false the banner loads whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, and continuing builds a new timer.
                // It starts from the last remaining time recorded on a tick taken while running,
                // which can be up to 100 ms more than what was shown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the share of the full duration still left, on a 0 to 100
                            // scale: with duration 35 the divisor is 350, so 35000 ms gives 100
                            // and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // Pausing or leaving only sets flags; this is where a running timer
                            // actually stops, at most one tick later.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken through ttsManager, which onCreate creates before any click can run.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the left arrow also sets isCanceled, so onStop will not schedule a
                // resume even if the dialog is then dismissed.
                new DialogCerrarRutina((MainActivity1.this));
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops this countdown through the flags and opens the pause screen
                // without waiting for onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {

                    String pause = getResources().getString(R.string.pausa);
                    String weiter = ejercicioNext;
                    ttsManager.initQueue(pause + weiter);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina((MainActivity1.this));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                // Offers the app's store page as plain text through the system chooser.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are looked up after the listeners above are registered; that works because
        // neither a tick nor a click can run before onCreate returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it drain from the opposite side as the progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        int durationInMs = duration * 1000;
        // The first countdown runs the full duration and repeats the tick logic of the continue
        // handler, so a change to one belongs in both.
        countDownTimer = new CountDownTimer(durationInMs, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // The interstitial is loaded right away here and again in onAdClosed, so that one is
        // requested before each time the exit dialog may show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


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
        gifImageView.startAnimation();
        // On first launch resumeOnStart is false, so the timer started in onCreate simply keeps
        // running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts the GIF, clears both flags and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for resume; one that is already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks through the dialog.
        new DialogCerrarRutina((MainActivity1.this));
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without having been cancelled by the flag check.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Whistle and voice are checked separately, so either can be on without the other.
        if ( sharedPref.getBoolean("pito",true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if ( sharedPref.getBoolean("voz",true) == true) {

            String pause = getResources().getString(R.string.pausa);
            String weiter = ejercicioNext;
            ttsManager.initQueue(pause + weiter);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing removes this screen from the back stack, so going back from the pause screen
        // does not return to an ended countdown.
        finish();

    }
    private void setUpBottomBanner() {
        // Every banner request carries the same test device ID as the interstitial requests.
        AdRequest ad = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ad);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // reach it in both subscription cases.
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
     * Each construction builds and shows a new dialog, and the instance itself is not kept;
     * because the dialog is cancelable, back dismisses it just as the close icon does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The class list screen starts first. The interstitial is then shown when the
                    // monthly flag is false, and this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Set before finishing, so that any tick still delivered cancels the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // image is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called once from onCreate and again after every close of a shown interstitial.
     */
    private void requestNewInterstitial() {

        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(request);
    }

}
