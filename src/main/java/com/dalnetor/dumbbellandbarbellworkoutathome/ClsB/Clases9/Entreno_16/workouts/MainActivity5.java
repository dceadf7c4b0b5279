/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a rotated progress bar and a seconds label, then
 * whistles, speaks a cue and opens the Pause_6 screen. Pausing works through flags: each countdown
 * tick reads isPaused and isCanceled and cancels its own timer when either is set, while
 * timeRemaining keeps the last ticked value so the continue button can build a fresh timer from
 * there. onStop and onStart use resumeOnStart to halt a running countdown when the screen leaves
 * view and restart it on return. Spoken cues and the whistle follow the "voz" and "pito" default
 * preferences, and ads are loaded or shown according to subscription flags kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Created in onCreate after the click listeners are attached; the listeners use it only when
     * clicked, which happens after onCreate has finished.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every button that stops the exercise; a running timer notices it at its next tick and
     * cancels itself, so the countdown stops within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves towards another screen; unlike isPaused it also keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled  = false;
    /**
     * Milliseconds left as of the most recent tick, used by the continue button as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to resume it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Exercise length in seconds, used both for the timer length and as the divisor for the
     * progress value.
     */
    private  int duration;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Passed to both ad requests as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preference file holding the subscription booleans keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /** Returns the subscription preferences */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /** Returns an editor for the subscription preferences */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return edit;
    }

    public boolean getSubscribeItemValueFromPref(String value){
        // A key that was never written reads as false, so the user counts as not subscribed for
        // that plan.
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Clase 9 MAN
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";
        ejercicioNext = getResources().getString(R.string.man_m7_15);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView textView7 = (TextView)findViewById(R.id.titulo);
        textView7.setText(ejercicioName);

        // Get the GifImageView from the layout
         gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read entirely into memory and handed to the view as bytes; if the asset
        // cannot be opened or read, the catch leaves the view empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        // These final locals are what the info listener below captures and forwards to the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5=(ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the exercise; because isPaused is already true
                // when onStop runs, coming back does not resume it automatically and the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity5.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // The default preferences hold the sound toggles "voz" and "pito", which are separate from
        // the subscription flags in PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the exercise lasts 35 seconds.
        duration = Integer.parseInt("35");

        //*****************************************************************///
        // ICON

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity5.this);
            }
        });


        //*****************************************************************///
        // AD
        //*****************************************************************///

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; otherwise the banner is requested and shown.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            setUpBottomBanner();
        }

        //*****************************************************************///
        // ICONS
        //*****************************************************************///
        final ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown timer
                long duration = timeRemaining;
                // Cancelling any earlier timer before replacing it keeps two timers from updating
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays the full exercise length, so the bar continues on
                            // the same scale after a resume: with 20000 ms left, 20000 / (35 * 10)
                            // gives 57.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Sound defaults to on when the "voz" key has never been saved.
                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        final ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set here; the timer stops itself at its next tick, and
                // timeRemaining keeps the value from that tick.
                isPaused = true;

            }
        });


        final ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while the next screen opens.
                isCanceled = true;
                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(pausa + ejer);
                }


                // Start the pause screen before this exercise
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                // The previous direction opens Pause_5, while the next direction and a finished
                // countdown open Pause_6.
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return to a half-run exercise.
                finish();
            }
        });

        final ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               isPaused = true;
                isCanceled = true;
                boolean isSound = sharedPref.getBoolean("voz", true);
                if (isSound) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    // The spoken cue joins the pause phrase with ejercicioNext.
                    ttsManager.initQueue(pausa + ejer);
                }

                Intent intent = new Intent(getApplicationContext(), Pause_6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });


        //*****************************************************************///
        // ICONS
        //*****************************************************************///
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit dialog is built and shown inside the DialogCerrarRutina constructor;
                // the exercise is paused while it is open.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,link);
                sendIntent.setType("text/plain");
                // Sharing pauses the exercise, so the countdown does not run while the chooser or
                // the target app is in front.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // 35 * 1000 gives a 35000 ms timer with a tick every 100 ms.
        long duration = (int)MainActivity5.this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / 350 maps the remaining time onto 0 to 100: 35000 ms
                    // gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    progressBar.setProgress(progress);
                    // Recording the remaining time on each tick is what lets the continue button
                    // resume close to where the countdown stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //*****************************************************************///
        // AD
        //*****************************************************************///

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loading a new interstitial whenever one is closed keeps an ad loading for the next show
        // call.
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
        // The GIF animation restarts on every start, including the first one right after onCreate
        // has already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so the timer is rebuilt from
            // timeRemaining and the resume cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resumption.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so the key opens the exit dialog and pauses the exercise
     * instead of closing the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer; it resets the bar, plays the whistle if "pito" is on,
     * speaks the next cue if "voz" is on, opens Pause_6 and finishes this screen.
     */
    private void onCountdownFinish() {
        // This method will be called when the countdown timer finishes
        progressBar.setProgress(0); // Set progress bar to 0 to indicate end

        boolean isSound = sharedPref.getBoolean("pito", true);
        if (isSound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isSound1 = sharedPref.getBoolean("voz", true);
        if (isSound1) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(pausa + ejer);
        }

        // Start the pause screen before the next exercise
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // mBottomBanner is assigned before the subscription check, so these lifecycle calls also
        // reach a banner that is hidden and was never loaded.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog itself; callers create an instance and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context ctx) {

            final Dialog dialog = new Dialog(ctx);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside touch,
            // which leaves the exercise paused just like the continue and close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The exit path opens the Clase9ActivityEntreno16 screen before the
                    // interstitial is shown and before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                    // The interstitial is shown only when the monthly flag is false; a true
                    // monthly flag skips the ad.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // The flag stops this activity's timer at the next tick.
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


    /** Requests a new interstitial ad */
    private void requestNewInterstitial() {
        // Uses the same test device identifier as the banner request, and is called once from
        // onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
