/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF and title,
 * counts down 35 seconds with a text timer and progress bar, and then moves on to the next pause
 * screen. Buttons pause and continue the countdown, jump to the previous or next pause screen,
 * open exercise details, share the app, or open a dialog to leave the routine. The isPaused and
 * isCanceled flags are shared by every handler and the timer callbacks. Pausing never cancels the
 * timer directly: its next tick sees the flag and cancels itself, while Continue builds a new
 * timer from timeRemaining. Spoken cues, the whistle and the ad banner depend on stored
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Set once in onCreate. Name, description, GIF asset and video id are passed to the detail
     * screen, and ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress value, so changing
     * it rescales the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * The timer checks isPaused and isCanceled on every tick and cancels itself if either is set.
     * isCanceled marks that the screen is being left rather than just paused.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. Continue restarts from this value, so it only
     * advances while the timer is neither paused nor canceled.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in the private file PREF_FILE (mode 0), separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName=getResources().getString(R.string.man_m7_1);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m7_1);
        // Asset file name, read later from the assets folder and handed to the detail screen.
        ejercicioGif="man_m7_1.gif";
        ejercicioVideo="yqgVG9zGJmY";
        ejercicioNext=getResources().getString(R.string.man_m7_7);

        ImageView imageView1=findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_04);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before the view animates it. If the asset can't be
        // opened, the view is left without an animation and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        {
            // Final copies so the anonymous click listener below can capture them.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;

            ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
            ejer7.setImageResource(R.drawable.ic_tool_8);

            LinearLayout buttonInfoEjer = (LinearLayout) findViewById(R.id.info);
            buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
                // Stops the animation and sets isPaused, so the timer cancels itself on its next
                // tick. The countdown stays stopped after returning until Continue is pressed,
                // because onStop only arms resumeOnStart for a running timer.
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);

                }
            });

        }

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration1 = "35";
        // Fixed at 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt(duration1);

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the animation and countdown while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet cuadro=new DialogInfoGiantSet(MainActivity7.this);
            }

        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // With the monthly subscription flag set, the banner is hidden and never loaded; the
        // nested checks only hide it again. Without that flag the banner is requested.
        if (MainActivity7.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (MainActivity7.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (MainActivity7.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        //Continuar
        ImageView buttonComenzar=(ImageView)findViewById(R.id.continuar);
        buttonComenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's remaining time. For example, pausing when the tick
                // reported 20400 ms restarts a 20400 ms timer, showing "20".
                long timerDuration = timeRemaining;
                // Cancels any earlier timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining time to the bar: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues are only queued when the "voz" setting is on, which is its default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }

        });

        //Pausa
        ImageView buttonPausa=(ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer keeps running until its next tick, which sees this flag, cancels
                // itself and leaves timeRemaining at that tick's value.
                isPaused = true;

            }
        });

        //izquierda
        ImageView prevExer = (ImageView) findViewById(R.id.left);
        prevExer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from arming an automatic resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the pause text followed by this exercise's own name.
                    ttsManager.initQueue(text + name);
                }

                // Goes to the preceding pause screen with no transition animation, then finishes
                // so this screen is not left on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //derecha
        ImageView nextExer = (ImageView) findViewById(R.id.right);
        nextExer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    // Announces the pause text followed by the next exercise's name, as
                    // onCountdownFinish does.
                    ttsManager.initQueue(text + name);
                }

                // Same destination as a finished countdown, so skipping ahead and finishing lead
                // to the same next screen.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonCerrarRutina=(ImageView)findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the dialog object shows it. The countdown is then paused until Continue
                // is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share intent through a chooser. The countdown is paused first,
                // because leaving the screen with the timer paused means it won't resume by
                // itself.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the draining bar empties in the opposite direction to its
        // default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        {//TTS
            // Created after the listeners above are set, but before any click can fire, since
            // clicks are only delivered after onCreate returns.
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // Initial 35000 ms countdown. The same tick and finish logic as in the Continue handler,
        // with 100 passed as the tick interval.
        long timerDuration = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a loaded ad is ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation stopped in onStop. When resumeOnStart is set, the countdown
        // resumes by simulating a Continue tap, which rebuilds the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and marked for resume; a paused or canceled one
        // stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it opens the exit dialog and pauses the countdown, just
        // as the close button does.
        new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;

        return;
    }

    /**
     * Called from onFinish of either timer. It optionally whistles and announces the next
     * exercise, then replaces this screen with the next pause screen.
     */
    private void onCountdownFinish() {

        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Each request registers the fixed device id as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is only created from the layout, so these null checks cover lifecycle calls
        // made before it is found.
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
     * Builds a fresh request each time. It is used once at startup and again after every ad close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DialogCerrarRutina

    private class DialogCerrarRutina {

        /**
         * Builds and immediately shows the exit dialog: a no-title, cancelable dialog with a
         * transparent background. Its close and continue buttons only dismiss it, leaving the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // Opens the routine screen; the dialog is dismissed and this activity finished
                    // below.
                    startActivity(new Intent(MainActivity7.this.getApplicationContext(), Clase13ActivityEntreno4.class));

                    // Only the monthly flag decides whether the interstitial is shown; the inner
                    // checks have no effect.
                    if (MainActivity7.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (MainActivity7.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (MainActivity7.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left, so any tick that arrives before finish() completes
                    // cancels the timer instead of updating views.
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

            // Shown at the end of the constructor, after all three button listeners are attached.
            dialog.show();

        }
    }

}
