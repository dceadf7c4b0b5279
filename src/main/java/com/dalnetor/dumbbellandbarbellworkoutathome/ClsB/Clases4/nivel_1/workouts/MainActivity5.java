/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a progress bar and timer text, and then
 * moves on to a rest screen. The countdown is steered by two shared flags, isPaused and
 * isCanceled, that the timer checks on every tick. Buttons, lifecycle callbacks and the close
 * dialog set these flags to stop it, and the continue button builds a new timer from the saved
 * timeRemaining. Voice prompts and a whistle follow switches in default shared preferences, while
 * subscription flags in a separate preference file decide whether banner and interstitial ads
 * appear. Leaving by either arrow, by the countdown ending or by the exit dialog always finishes
 * this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Filled in onCreate. The name becomes the title, and name, description, GIF and video go to
     * the detail screen; ejercicioNext is spoken before moving to Pause_6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * isPaused makes the running timer cancel itself on its next tick and keeps onStop from arming
     * a resume; isCanceled marks the exercise as being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen while the timer was running; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds: 35 gives a 35000 ms timer and a divisor of 350 in the progress
     * formula.
     */
    private int duration;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences used for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // get pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get pref
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so an unknown subscription counts as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String item) {


        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {


        // commit writes synchronously, so a read right after it in this process sees the new
        // value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.man_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4);
        ejercicioGif = "man_m7_4.gif";
        ejercicioVideo = "X-YRKOOHBUw";

        // Proximo ejercicio
        ejercicioNext = getResources().getString(R.string.man_m7_4);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        //Textos descriptivos del ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Load the exercise animation from assets; a missing file leaves the view empty
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Datos para el Intent para PopUp Información Ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Herramientas
        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        //Intent Intializations
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Stops the GIF and marks the exercise paused before opening the detail screen, so the
            // timer cancels on its next tick. Because isPaused is already true, onStop does not
            // set resumeOnStart, and the countdown stays stopped after returning until continue is
            // tapped.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" voice switch and the "pito" whistle switch, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity5.this);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // all items are not purchased
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the animation and a new timer from timeRemaining. Example: paused at
                // 20400 ms, the new timer runs 20400 ms, its first tick shows 20 and sets progress
                // to 58.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long duration = timeRemaining;
                // The paused timer is cancelled just below. Clearing the flags above
                // before this start keeps the new timer from cancelling itself too.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is ms / (seconds * 10). With 35 s, 35000/350 = 100 at the
                            // start and 17500/350 = 50 halfway, so the bar falls from 100 toward
                            // 0.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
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

                // Spoken only when "voz" is on; ttsManager is created later in onCreate, before
                // any click can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceText);
                }


            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; it sees isPaused on its next tick, at most 100
                // ms later, and cancels itself, leaving timeRemaining at the last running tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceText);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags lets the running timer cancel itself and keeps onStop from
                // arming a resume before the switch to Pause_5 without a transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText1 = getResources().getString(R.string.pausa);
                    String utteranceText2 = ejercicioName;
                    ttsManager.initQueue(utteranceText1 + utteranceText2);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left arrow, but it goes to Pause_6, the same screen the
                // natural end of the countdown opens, and announces ejercicioNext.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText3 = getResources().getString(R.string.pausa);
                    String utteranceText4 = ejercicioNext;
                    ttsManager.initQueue(utteranceText3 + utteranceText4);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation dialog and pauses; closing the dialog without exiting
                // does not resume the countdown.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise, then offers a plain-text message through the system share
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds become milliseconds; the timer ticks every 100 ms.
        final long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing is done only through the flags, so every tick checks them and the timer
                // cancels itself when either is set.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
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


        // prepare interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // A fresh interstitial is requested now and again each time one is closed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on every start. If onStop interrupted a running countdown, clicking
     * continue resumes it from timeRemaining, which also speaks the resume prompt.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; a paused or cancelled state
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it opens the confirmation dialog instead of leaving.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer reaches zero. It empties the bar, plays the whistle
     * and speaks the next exercise if those switches are on, then opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String utteranceText3 = getResources().getString(R.string.pausa);
            String utteranceText4 = ejercicioNext;
            ttsManager.initQueue(utteranceText3 + utteranceText4);

        }
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog: the close icon and the continue button only dismiss it and leave the
     * exercise paused, while the exit button leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView dialogButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button dialogButtonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button dialogButtonCancel = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialogButtonExit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Exit opens the level screen and shows the interstitial only when the monthly
                    // flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // all items are not purchased
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still ticking cancel itself before this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests the banner with the test device marked; the listener only forwards to the default
     * callbacks.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards resume to the banner so ad refresh restarts with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards pause to the banner so it stops refreshing while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request a new interstitial
    private void requestNewInterstitial() {
        // Builds a new request on every call: once from onCreate and again whenever the
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
