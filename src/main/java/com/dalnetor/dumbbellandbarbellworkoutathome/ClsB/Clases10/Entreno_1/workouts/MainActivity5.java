/*
 * Runs one timed exercise step: it shows an exercise's name, an animated GIF from assets and a
 * 35-second countdown, then opens the Pause_6 screen when the countdown ends. Buttons, lifecycle
 * callbacks and dialogs set the shared flags isPaused and isCanceled, and a running timer cancels
 * itself on its next tick when it sees either. Continuing builds a fresh timer from timeRemaining.
 * onStop pauses a running countdown and sets resumeOnStart so that onStart resumes it. Ads depend
 * on a stored monthly subscription flag, and the voice and whistle cues read "voz" and "pito" from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Shown from the exit dialog when the routine is closed; its listener loads a new one after
     * each close.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate. The detail screen receives name, description, GIF and video, and the
     * spoken cues use ejercicioName for going back and ejercicioNext for moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress bar value on each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set true by pause, info, share, close and back; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation away and the exit dialog; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a tick reported, and continue restarts from it; it stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop paused a countdown that was running, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription booleans, separate from the default
     * preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;

    /**
     * Mode 0 is MODE_PRIVATE; each call fetches the file through the application context.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = (getResources().getString(R.string.man_m3_6));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m3_6));
        ejercicioGif = ("man_m3_6.gif");
        ejercicioVideo = ("L47_4VQyXho");
        ejercicioNext = (getResources().getString(R.string.man_m3_6));

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);
         TextView textIntro = findViewById(R.id.titulo);
        textIntro.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view gets it; when opening fails the view
        // simply shows no animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView mImage = (ImageView) findViewById(R.id.ejer5);
        mImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Stops the animation and pauses the countdown, which then cancels on its next tick,
        // before opening the detail screen with the exercise data.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // The default preferences hold the "voz" and "pito" switches; every read here defaults to
        // true when they are absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and animation, then builds the info dialog with this activity as
        // its context.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase15 dialogInfoClase = new DialogInfoClase15(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides here: when it is true the banner is hidden; otherwise it
        // is loaded. The biyearly and yearly checks run only inside the true branch.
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

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes with a new 100 ms timer starting at timeRemaining. For example, pausing at 17500
        // ms gives a new 17.5 s countdown with the same tick logic as the first timer.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                // The old timer is cancelled first so that two timers cannot both update the views
                // and both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause or leave only set these flags, and the timer stops itself on its
                        // next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: 17500 / (35 * 10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is queued only after the timer has already restarted.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer stops itself within one tick, and timeRemaining keeps that
        // tick's value for continue.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });
        final ImageView buttonRegresar = findViewById(R.id.left);
        // Sets both flags so the countdown stops, speaks the pause phrase with the current
        // exercise name, opens Pause_5 with no transition animation and finishes this screen.
        buttonRegresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAdelantar = findViewById(R.id.right);
        // Mirrors the back button but opens Pause_6 and speaks the next exercise name; unlike the
        // countdown's end it plays no whistle.
        buttonAdelantar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; its close and continue buttons only dismiss it, so the
        // countdown stays paused until continue is pressed here.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then sends the store link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end from its default.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        // Created before any click or timer callback can run, because those are delivered after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed in int and then widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets flags; this check is what actually stops the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds rounded down, so 17500 ms shows "17".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The bar value runs from 35000 / 350 = 100 at the start down through 50 at
                    // 17500 ms, and reaches 0 below 350 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Created with the application context and the ad unit from resources; the first load is
        // requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Loads a new ad right away so that a later show has one ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here, and it is cancelled at once rather than on the
        // next tick. If the user had already paused, resumeOnStart stays false and the screen
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Both timers call this when they run out. It clears the bar, plays the whistle when "pito" is
     * on, speaks the pause phrase with the next exercise name, then opens Pause_6 without a
     * transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads a banner whose request carries the test device; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Request a banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Notify Admob to load the ad
        mBottomBanner.loadAd(adRequest);

        // Add a listener
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to execute when an ad finishes loading
            }

            @Override
            public void onAdClosed() {
                // Code to execute when the user is about to return
                // to the app after tapping on an ad
            }

        });
    }

    @Override
    public void onResume() {
        // Resumes the banner's ad activity while this screen is in the foreground.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's ad activity while this screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Called once at startup and again after every interstitial close, each time with a new
     * request that carries the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * The dialog is built, wired and shown entirely inside the constructor; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the screen paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarEntrenamiento = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens the routine screen and shows the interstitial unless the monthly flag is set.
            // isCanceled stops this screen's countdown at its next tick, then the dialog is
            // dismissed and this screen is finished.
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno1.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();

                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuarEntrenamiento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
