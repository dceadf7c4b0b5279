/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds on a timer text and a reversed progress bar, and when
 * time runs out it plays a whistle, speaks a prompt and opens Pause_2. Pausing is cooperative:
 * buttons set isPaused or isCanceled, and the running CountDownTimer cancels itself on its next
 * tick. The continue button then builds a new timer from timeRemaining, and onStop and onStart
 * reuse this to stop a running timer and restart it on return. Banner and interstitial ads appear
 * only when the stored monthly subscription flag is false, and the exit dialog leaves for
 * Clase13ActivityEntreno13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Default preferences, read for the "voz" (spoken prompts) and "pito" (whistle) switches; both
     * count as on when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, used both for the timer length and to scale the progress bar.
     */
    private int duration;
    private TextView textView;
    /**
     * Created and initialised in onCreate after the click listeners are set, so no listener may
     * run before onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Tells the running timer to stop on its next tick; pressing continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Also stops the timer; set when the user leaves or skips, so onStop will not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count shown by a tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is shared, so the background, title and icon are set in code below.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //Detalles del entrenamiento
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file name read into the GIF view; the same name is passed on to the detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        // Spoken after the pause phrase when the countdown ends or the user skips forward.
        ejercicioNext = getResources().getString(R.string.man_m2_1);



        ImageView bg = findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_b_09);

        TextView exName = findViewById(R.id.titulo);
        exName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory because the GIF view takes the raw bytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise fields so the anonymous click listener below can capture
        // them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer1);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);

        // Opens the detail screen with the exercise's title, description, GIF and video id; the
        // countdown pauses first, and the user presses continue to resume it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is enough to show it; the countdown stays paused
                // until continue is pressed.
                new DialogInfoClase9Entreno6(MainActivity1.this);
            }
        });

        //anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks hide it again), otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){//Si ha comprado la subscripcion
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){//Si ha comprado la subscripcion
                mBottomBanner.setVisibility(View.GONE);


                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//Si ha comprado la subscripcion
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else { setUpBottomBanner();}

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last shown value instead of the full duration; for example,
                // paused at 20400 ms, the new timer runs 20400 ms.
                long remainingTime = timeRemaining;

                // Cancels the old timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, matching the first timer built in onCreate.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This timer cancels itself on the first tick after pause or cancel.
                        // timeRemaining keeps the last shown value so this button can restart from
                        // there.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto a scale that starts at 100 and falls to 0:
                            // with 35 s, 35000 / 350 = 100 and 17500 / 350 = 50.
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
                }.start();
                // Speaks the resume phrase only when voice prompts are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // The timer keeps running until its next tick sees this flag and cancels itself,
                // at most about 100 ms later.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and marks the timer canceled; choosing continue in the
                // dialog only closes it, so the user must press continue to restart.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to the pause screen; both flags are set so the timer stops and
                // onStop does not schedule a resume, and unlike onCountdownFinish this screen is
                // not finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    // Speaks the pause phrase followed by the next exercise name, as
                    // onCountdownFinish does.
                    ttsManager.initQueue(siguiente + "" + n);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Sets only isPaused, so onStop will not resume the timer later, but isCanceled
                // stays as it was.
                isPaused = true;


            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store listing as plain text through the system chooser; the countdown
                // pauses first.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink in the other direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms.
        long durationMillis = duration * 1000;


        // Same tick logic as the continue button's timer; started right away, so the countdown
        // begins as soon as the screen opens.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The returned value is not used.
        mInterstitialAd.isLoaded();

        // Requests a fresh interstitial each time one is closed, so another is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; subscription flags live in this separate file, not in the
        // default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the id was never stored, so the ad-supported path is the default.
     */
    public boolean getSubscribeItemValueFromPref(String purchase) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchase, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the flag synchronously before returning.
        editor.putBoolean(subscribeId, value).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs at first start; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic to build a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown the user paused
        // stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick touches the views
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving the screen; the countdown pauses.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Called when a timer runs out. It resets the bar, plays the whistle and speaks the next
     * prompt when those settings are on, then replaces this screen with Pause_2 with no transition
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(siguiente + "" + n);
        }

        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);
        // Finishes so that back from the pause screen does not return to a spent countdown.
        finish();
    }

    private AdView mBottomBanner;

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked in each lifecycle hook.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less exit dialog with a transparent background, so only the
         * custom layout is visible.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonX = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the continue control on the screen is used.
            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list first, then shows the interstitial only when the
                    // monthly flag is false, and finishes this screen.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno13.class);
                    startActivity(i);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){//Si ha comprado la subscripcion

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){//Si ha comprado la subscripcion

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//Si ha comprado la subscripcion

                            }
                        }

                    }
                    else {
                        mInterstitialAd.show();}
                    // Marks the countdown canceled so no further ticks update the views while the
                    // screen closes.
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
}
