/*
 * Runs one timed 35-second exercise screen. It shows the exercise title and animated GIF, counts
 * down with a text label and a progress bar, then moves on to a rest screen. The countdown is
 * driven by the isPaused and isCanceled flags: each tick cancels the timer once either flag is
 * set, and otherwise records timeRemaining. The resume button builds a fresh timer from that saved
 * value. Info, share, close and back pause the workout, while the arrow buttons and a natural
 * finish cancel it and replace this activity with a pause activity. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return.
 * Ads appear only when none of the three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields, so the click listeners, timer callbacks and lifecycle methods
 * all read and write the same values.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Preference file holding subscription flags as booleans, keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It also sets the progress divisor used in onTick.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the exercise. A running timer cancels itself on its next tick
     * once this is true, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving for good. Together with isPaused, it keeps onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The resume button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupts a running countdown, so that onStart knows to
     * restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false for an id that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif = "barra_m1_8.gif";
        ejercicioVideo = "X7-hLipTyZY";
        ejercicioNext = getResources().getString(R.string.barra_m1_8);



        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory before handing it to the view. If the asset cannot be
        // read, the screen still opens without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Copied into final locals so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des =  ejercicioDesc;
        final String gif =   ejercicioGif;
        final String video =   ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value for the resume button.
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);


            }
        });


        // The default preferences hold the voz (voice) and pito (whistle) cue flags, and both
        // count as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView info_ = (ImageView) findViewById(R.id.buttonInfoClases);
        info_.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClase9Entreno9(MainActivity11.this);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly, biyearly and yearly flags are checked in turn. Any one of them being true
        // hides the banner, and only when all three are false is an ad requested.
        boolean monthlySubscription = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubscription) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biyearlySubscription = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubscription) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                boolean yearlySubscription = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscription){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView plays = (ImageView) findViewById(R.id.continuar);
        plays.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //Logic to resume the countdown timer
                long timeRemainingResume = timeRemaining;
                // Cancels any timer still alive, so two timers never update the label and progress
                // bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the value saved at the last tick before the
                // pause.
                countDownTimer = new CountDownTimer(timeRemainingResume, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scales the remaining time so that progress falls from 100 to 0 over
                            // the exercise. With duration 35 the divisor is 350, so 35000 ms gives
                            // 100 and 17500 ms gives 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            // Saved on every tick so a later pause can resume from here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is spoken only when the voz preference is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }

        });

        ImageView pauses = (ImageView) findViewById(R.id.pausa);
        pauses.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

                isPaused = true;

            }

        });

        ImageView leftSwipe = (ImageView) findViewById(R.id.left);
        leftSwipe.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Both flags are set, so the timer stops and onStop, which runs after finish, does
                // not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // The left arrow goes to Pause_11, whereas the right arrow and a finished
                // countdown both go to Pause_12.
                Intent goBackIntent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(goBackIntent);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so returning from the pause
                // screen does not land here.
                finish();
            }

        });

        ImageView rightSwipe = (ImageView) findViewById(R.id.right);
        rightSwipe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent goBackIntent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(goBackIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog is shown first and the workout paused right after. Dismissing the
                // dialog leaves it paused until the resume button is pressed.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                isPaused = true;            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite end as its progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Created before the user can press any button, so the listeners that call initQueue find
        // it set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // The initial countdown uses the same tick logic as the resume button, but starts from the
        // full duration.
        long durationMillis = (long) (duration * 1000);
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after every close, so the next exit can show a fresh ad.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial ahead of time, since show is called only when the user
        // exits.
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button reuses its logic: a new timer from timeRemaining, flags
            // cleared, and the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or canceled is left alone. Only a running one is
        // stopped and marked for resumption in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks at once, instead of waiting for the flag check on the
            // next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit-confirmation dialog. The instance itself is never
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog. The workout
            // stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Returns to the workout list before closing. The interstitial shown next
                    // belongs to the application context rather than this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));


                    // Same subscription check as the banner: the interstitial is shown only when
                    // all three flags are false.
                    boolean monthlySubscription = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlySubscription) {

                    } else {
                        boolean biyearlySubscription = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlySubscription) {

                        } else {
                            boolean yearlySubscription = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearlySubscription) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }


                    // Marks the countdown canceled so onStop, triggered by finish, does not arm a
                    // resume.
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

    /**
     * Runs when a timer reaches zero. It clears the bar, plays the optional whistle and voice
     * cues, then replaces this activity with Pause_12.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays only when the pito preference is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        // Transitions are disabled so moving to the rest screen happens without animation.
        Intent goBackIntent = new Intent(this, Pause_12.class);
        startActivity(goBackIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without any subscription. The listener callbacks are empty, so load
     * results have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Forwards the lifecycle event to the banner. The null check guards against a layout without
     * that view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request carrying the test device id and starts loading an interstitial. It is
     * called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
