/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and name, counts down 35
 * seconds on a text view and a reversed progress bar, and on finish plays an optional whistle and
 * spoken cue, opens the Pause_2 screen and finishes itself. The pause, continue, skip, back,
 * close, info and share controls all steer the shared flags isPaused and isCanceled, and each
 * countdown tick reads those flags and writes timeRemaining. A paused or canceled timer stops
 * itself on its next tick, and continuing builds a new timer from the last stored remaining time.
 * onStop and onStart reuse that path to pause when the screen is hidden and resume when it is
 * shown again. Banner and interstitial ads are shown only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here, so this device id is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item id was never stored, so an unknown subscription counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit writes synchronously before returning, so a read right after sees the new value.
        editor.commit();
    }


    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name, description, GIF asset and next-exercise name are fixed for this screen; the next
        // name is spoken after the pause cue when the timer ends or the exercise is skipped.
        ejercicioName = getResources().getString(R.string.man_m2_1);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m2_1);

        ImageView toolBar = findViewById(R.id.image);
        toolBar.setImageResource(R.drawable.clases_b_09);

        TextView NameToolBar = findViewById(R.id.titulo);

        NameToolBar.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into a byte array for the view; if the asset
        // is missing or unreadable, the IOException is swallowed and the screen shows no animation
        // while the timer still runs.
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
        ImageView ej1 = findViewById(R.id.ejer1);
        ej1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the exercise first, so the countdown stops on its next
        // tick and waits for the continue button after the user returns.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // recover settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the first timer uses duration * 1000 ms and the tick
        // handlers scale progress with duration * 10.
        duration =  Integer.parseInt("35");

        ImageView info1 = findViewById(R.id.buttonInfoClases);
        // The info dialog is shown by constructing it, and the exercise is paused the same way as
        // for the detail screen.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored true, and the biyearly and yearly
        // checks nested inside only set the same GONE state again; any other case loads a banner
        // ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar_button = findViewById(R.id.continuar);
        // Resumes from timeRemaining, the millis stored by the last running tick; the old timer is
        // canceled first so two timers never tick at once. onStart also triggers this listener
        // through performClick when a running exercise returns from the background.
        continuar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reiniciar el CountDownTimer con el tiempo restante
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // calculate the percentage from 100 to 0 and apply to the progessBar
                            int totalTime = duration * 10; // convert from milliseconds to seconds and then to percentage
                            // Worked example with duration 35: totalTime is 350, so 35000 ms left
                            // gives 100, 17500 gives 50 and 349 gives 0, a percentage from 100
                            // down to 0 for the bar rotated 180 degrees.
                            int percent = (int) (millisUntilFinished / totalTime);
                            progressBar.setProgress(percent);

                            // Almacenar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled state stops this timer from inside its own
                            // tick, so timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish(); // Llama a tu método de finalización
                    }
                }.start();
                // TTS message when the continue button is pressed
                if (sharedPref.getBoolean("voz", true)) {
                    String continue_message = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(continue_message);
                }
            }
        });

        ImageView pausa_button = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer notices it and cancels itself on its next
        // 100 ms tick.
        pausa_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // TTS message when the pausa button is pressed
                if (sharedPref.getBoolean("voz", true)) {
                    String pause_message = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause_message);
                }
                // pause the exercise
                isPaused = true;
            }
        });

        ImageView back_button = findViewById(R.id.left);
        // Back and close both open the exit dialog and pause; the back arrow also marks the
        // exercise canceled.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView skip_button = findViewById(R.id.right);
        // Skipping stops the timer through both flags and opens the pause screen without a
        // transition animation, without finishing this activity.
        skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // TTS message when the skip button is pressed
                if (sharedPref.getBoolean("voz", true)) {
                    String skip_message = getResources().getString(R.string.pausa);
                    String next_name = ejercicioNext;

                    ttsManager.initQueue(skip_message + next_name);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(
                        0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imagenShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise and sends a plain-text store link through the system
        // chooser.
        imagenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as the percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts; the button listeners above use
        // it only when clicked, which happens after onCreate has set it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // start the countdown timer for the exercise duration
        int totalTime = duration * 1000; // convert to milliseconds from seconds
        // First countdown of the full duration, 35000 ms with a 100 ms tick interval; its tick
        // handler matches the one the continue button builds.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate the percentage from 100 to 0 and apply to the progessBar
                    int totalTime = duration * 10; // convert from milliseconds to seconds and then to percentage
                    int percent = (int) (millisUntilFinished / totalTime);
                    progressBar.setProgress(percent);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish(); // Llama a tu método de finalización
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so the next exit can show a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial whatever the subscription state; it is shown only from the
        // exit dialog, and only for non-subscribers.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop when the exercise was running, so an exercise the
        // user paused stays paused when the screen comes back.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding a running exercise pauses it and cancels the timer right away, while
        // timeRemaining keeps the last ticked value for the resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key does not leave directly; it opens the exit dialog and pauses, and
        // only the dialog's exit button finishes the activity.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference. Closing or continuing only dismisses it, which leaves the exercise paused until
     * the continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background (color 0) lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Starts the routine screen; the dialog is dismissed and this activity finished
                    // at the end.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));
                    // The interstitial is shown only when the monthly subscription flag is false;
                    // the nested biyearly and yearly checks lead to no action.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Canceled is set before dismissing and finishing, so onStop, which runs as
                    // the activity goes away, does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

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
     * Shared end of both the first and the resumed timer: empties the bar, plays the whistle if
     * the "pito" preference is on (default true), speaks the pause cue followed by the next
     * exercise name if "voz" is on, then replaces this screen with Pause_2 without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // whistle when the timer finishes
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // TTS message when the timer finishes
        if (sharedPref.getBoolean("voz", true)) {
            String pause_message = getResources().getString(R.string.pausa);
            String next_name = ejercicioNext;
            ttsManager.initQueue(pause_message + next_name);
        }
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(
                0, 0);
        finish();
    }

    /**
     * Requests a banner ad; it is called only when the monthly subscription flag is false. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request for a new ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the ad into the AdView.
        mBottomBanner.loadAd(adRequest);

        // Add event listener to listen for ads close events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * The banner receives the activity's resume, pause and destroy events, with null checks
     * guarding against a missing view.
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
     * Text view showing the whole seconds left, computed as millisUntilFinished / 1000.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * True while any control has stopped the exercise; each tick reads it and cancels its timer
     * when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip, back and exit paths; ticks stop on it, and onStop then leaves the exercise
     * stopped.
     */
    private boolean isCanceled = false;
    /**
     * Millis left as of the last running tick; continue restarts the timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently in use; continue cancels and replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running exercise was hidden, and cleared by onStart when it resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Builds a request carrying the test device id and loads it into the interstitial; called once
     * from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
