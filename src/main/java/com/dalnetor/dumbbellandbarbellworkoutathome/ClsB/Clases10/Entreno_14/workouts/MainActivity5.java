/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title and looping GIF,
 * counts down 35 seconds on a text label and a reversed progress bar, and moves to a rest screen
 * when time runs out or the user skips. Two CountDownTimer instances share isPaused, isCanceled
 * and timeRemaining. Pausing only sets a flag, which the next 100 ms tick turns into cancel();
 * resuming builds a fresh timer from the saved time. onStop and onStart use resumeOnStart to pause
 * and replay the continue button when the app goes to the background. Spoken cues go through
 * TTSManager when the "voz" preference is on, and ads are set up while the monthly subscription
 * key in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set in onCreate; it also scales the progress value on each
     * tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, any running timer cancels itself on its next tick instead of updating the
     * screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written only on ticks that run unpaused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set when onStop interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible to this app alone.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // The name, description, GIF asset, video id and next exercise name fixed here feed the
        // info screen and the spoken cues.
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";
        ejercicioNext = getResources().getString(R.string.man_m3_22);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on an IOException the view stays without
            // animation while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies that the anonymous click listener below can capture.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoDetail = (LinearLayout) findViewById(R.id.info);
        infoDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means onStop will not set resumeOnStart, so after returning from
                // the detail screen the user must press continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo",titleText);
                intent.putExtra("desc",descText);
                intent.putExtra("gif",gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);


            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, giving a 35000 ms first countdown.
        duration = Integer.parseInt("35");

        ImageView mibutton = (ImageView) findViewById(R.id.buttonInfoClases);
        mibutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true, whatever the other keys hold;
        // otherwise setUpBottomBanner loads it.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clearing both flags lets the new timer's ticks update the screen.
                gifImageView.startAnimation();
                isPaused = false;


                isCanceled = false;
                if (countDownTimer != null) {
                    // The previous timer is cancelled so that two timers never tick at once.
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, so a countdown paused at 20400 ms restarts there
                // rather than at 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, rounded down: 20400 ms shows
                            // 20.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 = 350, so the value falls from 100 at 35000
                            // ms to 50 at 17500 ms and 0 at the end.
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

                // The "voz" preference defaults to true, so cues are spoken unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // The timer keeps running until its next tick sees this flag, and timeRemaining
                // keeps the last unpaused value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled too also keeps onStop from arming resumeOnStart while this
                // activity is finishing.
                isCanceled = true;  // Cancelamos el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text3 = ejercicioName;
                    // Joins the pause phrase with the current exercise name with no separator
                    // between them.
                    String combinedText = text1  + text3;
                    ttsManager.initQueue(combinedText);
                }


                // Skipping back opens the Pause_5 rest screen; finish() removes this activity from
                // the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation resources make the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;  // Cancelamos el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text3 = ejercicioNext;
                    String combinedText = text1  + text3;
                    ttsManager.initQueue(combinedText);
                }

                // Skipping ahead goes to Pause_6, the same screen that onCountdownFinish opens,
                // after announcing the next exercise.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown behind it; dismissing the
                // dialog leaves it paused until continue is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends the store link as plain text through the system app chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite side as the progress value falls.
        progressBar.setRotation(180);  // Rotar el ProgressBar 180 grados
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are set, which works because their handlers only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);


        // The first run starts at once from the full duration; later runs are built by the
        // continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close, so the next exit can show a fresh interstitial.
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

        // The animation restarts whenever the activity becomes visible, even while the countdown
        // is paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one that was already
        // paused stays paused when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * super is not called, so the back key never leaves directly; it opens the exit dialog and
     * pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Reached through the timer's onFinish; it plays the optional whistle and spoken cue, then
     * opens Pause_6 and finishes this activity.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        // The "pito" preference gates the whistle and defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text3 = ejercicioNext;
            String combinedText = text1 +  text3;
            ttsManager.initQueue(combinedText);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device before loading it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate, so this check only matters if the layout lacks the
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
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
     * The constructor builds and shows the dialog right away; callers discard the instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button yesButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button noButton = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Opens the workout list screen, shows the interstitial while the monthly key is
            // false, then marks the countdown cancelled and finishes this activity.
            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {



                    // This leaves the workout list on screen and finishes this activity below.
                    // isCanceled below stops its timer on the next tick.
                    Intent goMain = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(goMain);

                    // Subscribers see no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }
                    } else {
                        // Calls show() without checking isLoaded(), so it relies on the ad having
                        // loaded since the last request.
                        mInterstitialAd.show();

                    }

                    // Ensures a timer that is still running cancels itself on its next tick after
                    // finish().
                    isCanceled= true;
                    dialog.dismiss();
                    finish();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Used at startup and after each close; each call asks the same ad unit for a new ad with the
     * test device added.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
