/*
 * Runs one timed exercise screen. It loads the exercise's animated gif from the app assets and
 * starts a 35-second countdown that drives a number label and a progress bar. When the countdown
 * reaches zero, it whistles, speaks the next step and hands over to the Pause_2 screen. The pause,
 * skip and close controls do not cancel the timer themselves: they set the shared isPaused and
 * isCanceled flags, the running timer cancels itself on its next tick, and timeRemaining is left
 * for the continue button to restart from. Spoken cues go through TTSManager when the "voz"
 * setting is on, and a bottom banner and an interstitial are loaded unless the monthly
 * subscription flag is stored.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    // 1. Preference
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default app preferences, where the "voz" switch gates speech and "pito" gates the whistle;
     * subscription flags live separately in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Shared with every timer instance: a tick that sees either flag true cancels its own timer,
     * so setting these is how the screen pauses or abandons the countdown. A true flag also keeps
     * onStop from arming an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue builds a new timer from this
     * value. It is 0 until the first tick lands.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so that onStart can restart it through the
     * continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds; also the base of the divisor that turns remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds subscription flags such as those written by
     * saveSubscribeItemValueToPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase gets the ad path.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise data is fixed here; the same strings feed the title, the detail screen
        // extras and the spoken announcements.
        ejercicioName = this.getResources().getString(R.string.man_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";
        ejercicioNext = this.getResources().getString(R.string.man_m3_1);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The gif is read whole into memory from assets and handed to the view as bytes; an
        // IOException is caught and ignored, leaving the view without animation while the rest of
        // the screen still works.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imageView1 = findViewById(R.id.ejer1);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown. On return it stays paused until continue
        // is pressed, because onStop saw isPaused already true and did not arm resumeOnStart.
        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String numberofseconds = "35";
        // Parsed from a fixed string, so duration is 35 and the first timer runs 35000 ms.
        duration = Integer.parseInt(numberofseconds);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity1.this);
            }
        });

        // estan de pago
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            setUpBottomBanner();

        }

        // Resume restarts the animation, clears both flags and replaces any old timer with one
        // counting down from timeRemaining. For example, a pause at 21400 ms left resumes showing
        // 21 with progress 61.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the previous instance keeps two timers from ticking at once if
                // continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division of the remaining ms by duration*10 gives a
                            // percentage: with duration 35, 35000/350 = 100 at the start and
                            // 17500/350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when unset, so speech is on unless it has
                // been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = MainActivity1.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

            }
        });

        // Pause only sets the flag; the running timer cancels itself at its next tick within 100
        // ms, having already stored timeRemaining on the tick before.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = MainActivity1.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });

        // The back arrow offers the close dialog and marks the countdown canceled. Since onStop
        // then skips the resume, the countdown restarts only if continue is pressed, which clears
        // isCanceled again.
        ImageView izqui = findViewById(R.id.left);
        izqui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;
            }
        });

        // Skip cancels the countdown, announces the pause phrase followed by ejercicioNext and
        // opens Pause_2 without a transition animation. Unlike the natural end of the countdown,
        // this path does not call finish, so this screen stays on the back stack.
        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = MainActivity1.this.getResources().getString(R.string.pausa);
                    String dic = ejercicioNext;
                    ttsManager.initQueue(tts + dic);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // The close button opens the same dialog but only pauses, so isCanceled stays false.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Sharing also pauses the countdown, and onStop will not resume it since isPaused is
        // already set.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The bar is turned 180 degrees, so its fill is drawn from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created while onCreate is still running, before any click can fire; every speech call in
        // the listeners above uses this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run of the countdown, the same as the one continue creates except that it starts
        // from the full duration. It ticks every 100 ms, and the label truncates to whole seconds,
        // so 34900 ms shows 34.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener requests a new ad after each close so a later show has one loading; the
        // first load is requested right after.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(MainActivity1.this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //aqui llama la funcion
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The restart simulates a click on continue, reusing its timer, speech and animation
        // logic; on the first start the flag is false, so nothing is clicked.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one already paused or canceled
        // by the user stays that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key behaves like the close button: it shows the dialog and pauses, without
     * finishing the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    // ------------------- Cerrar
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers just instantiate it and
         * drop the reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; the countdown stays paused
            // until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving opens Clase10ActivityEntreno1 and shows the interstitial unless the monthly
            // flag is stored, then marks the countdown canceled and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));

                    // ADMOB
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ------------------- Utils
    private void onCountdownFinish() {
        // Runs when the timer reaches zero. Progress is zeroed, the whistle plays if "pito" is on
        // (default true) and the pause phrase plus ejercicioNext is spoken. Then Pause_2 opens
        // without a transition animation and this screen finishes.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String tts = MainActivity1.this.getResources().getString(R.string.pausa);
            String dic = ejercicioNext;
            ttsManager.initQueue(tts + dic);
        }
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ------ Admob banner (bottom)------

    private void setUpBottomBanner() {
        // Reached only on the path without a stored monthly flag; the listener callbacks are empty
        // and change nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner receives resume, pause and destroy in step with the activity, even when it
        // was hidden and never loaded.
        super.onResume();
        // Resume ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ------ Admob interesticial ------

    private void requestNewInterstitial() {
        // Called from onCreate and again from onAdClosed, so a fresh ad is requested after each
        // one is dismissed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
