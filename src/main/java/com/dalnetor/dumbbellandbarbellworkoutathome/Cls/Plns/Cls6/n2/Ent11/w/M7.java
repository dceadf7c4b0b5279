/*
 * Runs one timed exercise screen: it shows the exercise title and an animation loaded from assets,
 * counts down a fixed duration on a label and a progress bar, and then moves on to P8, or to P7 or
 * P8 from the arrow buttons, finishing itself. The countdown is steered by the isPaused and
 * isCanceled flags, which button handlers, the exit dialog and onStop set. Each tick checks them
 * and cancels the timer once either is true, keeping timeRemaining so the continue button can
 * rebuild the timer from there. Spoken cues and a whistle follow the "voz" and "pito" settings,
 * and ads follow subscription flags kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Passed as a test device to every ad request built here.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Both helpers open PREF_FILE with mode 0, private to the app; subscription flags live there,
     * while sound settings are read from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";


    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Length of the exercise in seconds; it also scales the progress bar in the tick handlers.
     */
    private int duration;

    /**
     * Setting either flag does not stop the timer at once; the next tick sees it and cancels.
     * isCanceled marks leaving the screen, isPaused a stop that continue can undo.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value,
     * which is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart resumes it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Force the screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses countdown and animation while the info dialog is shown; only the continue
                // button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(M7.this);
            }
        });


        // Resources and asset name for this exercise; ejercicioNext names the following exercise
        // for the spoken cue before moving on.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioNext = getResources().getString(R.string.z55);
        ejercicioVideo = "E0H8ps7zvb8";
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view; if it can't be opened the view stays
        // empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise data; on return the countdown stays
                // paused until continue is pressed.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds: the first timer starts at 40000 ms and the progress scale uses 40 * 10 = 400
        // ms per percent.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden whatever the other two
        // flags hold; when false those flags are not read and a banner ad is loaded.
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



        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                //Reset the pause switch
                isPaused = false;
                isCanceled = false;

                //Re-initialize the countdown timer
                long remaining = timeRemaining;
                // Cancels any timer still alive so two timers never write the same label, bar and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer counting down from the saved remainder in 100 ms ticks; paused at
                // 23400 ms, it resumes from 23400.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long l) {

                        //Stop the timer once a pause or cancel flag is set
                        if (!isPaused && !isCanceled) {

                            //Set the timer label with the remaining time
                            textView.setText(String.valueOf(l / 1000));
                            // Maps remaining ms to 0..100: with duration 40, l = 20000 gives 20000
                            // / 400 = 50, and l = 40000 gives 100.
                            int position = (int) (l / (duration * 10));

                            //Set the progress bar percentage to the remaining time,
                            //the duration in respect to 100% is (duration * 10)
                            progressBar.setProgress(position);
                            timeRemaining = l;
                        } else {
                            // Cancels this timer from inside its own tick; timeRemaining keeps the
                            // value from the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues default to on when "voz" was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String greet = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(greet);
                }
            }
        });



        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick, about 100
                // ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String greet = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(greet);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags make any running timer cancel on its next tick, so it can't fire
                // onCountdownFinish for this screen after P7 has been started.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String greet = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Joined with no separator, so any spacing must come from the string resource.
                    ttsManager.initQueue(greet + name);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same destination as the countdown ending, but without the whistle and with the
                // timer stopped by the flags.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String greet = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(greet + name);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; choosing to continue there only
                // dismisses it, so the timer resumes only through the continue button.
                new M7.DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /**
         * Share the app Link
         */
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share intent carrying the store link, offered through a chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Flip the progress bar so it empties from the other side
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set; their onClick bodies run only after onCreate
        // returns, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40000 ms, ticked every 100 ms; the tick body matches the one
        // the continue button builds.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int position = (int) (l / (duration * 10));
                    progressBar.setProgress(position);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //start interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so an ad is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // First load at creation; the ad is shown only from the exit dialog.
        requestNewInterstitial();
        //end interstitial

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation that onStop stopped; if the timer was running when the screen was
        // hidden, clicking continue rebuilds it from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; one the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces default back navigation with the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: empties the bar, plays the optional whistle, speaks
     * the next exercise name, then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String greet = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(greet + name);
        }
        startActivity(new Intent(M7.this, P8.class));
        overridePendingTransition(0,0);
        // Finishing removes this screen, so back from P8 does not return to the completed
        // exercise.
        finish();
    }


    private void setUpBottomBanner() {
        // Built with the test device id; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        super.onResume();
        // The banner's lifecycle follows the activity's; it is resumed, paused and destroyed even
        // when hidden.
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
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation: the close icon and continue button only dismiss it, leaving the countdown
     * paused, while the exit button returns to Clase6Nivel2Entreno11 and finishes this screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            //set design on window
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it, with the same effect as
            // continue.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageButtonCerr = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));

                    // Only a false monthly flag leads to the interstitial being shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so any timer still alive cancels on its next tick instead of reaching
                    // onCountdownFinish and opening P8.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
