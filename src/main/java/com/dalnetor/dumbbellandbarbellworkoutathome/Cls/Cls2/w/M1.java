/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF and counts down 40
 * seconds with a progress bar and seconds label, then plays a whistle, speaks the next exercise
 * and moves on to P2. Play, pause, info, share, back, next and close controls all work through two
 * shared flags, isPaused and isCanceled, which each countdown tick checks before cancelling
 * itself; timeRemaining carries the last tick's value so Play can build a new timer that resumes
 * from there. Subscription flags in a private preferences file decide whether the banner ad loads
 * and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    //Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it sets the timer's total milliseconds and is also the divisor
     * that scales remaining time onto the 0 to 100 progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Neither flag stops a timer directly: each running timer checks them on every tick and
     * cancels itself, so setting either one halts the countdown within about one tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that was not cancelled; Play starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    //Shared Pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * A subscription id that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId){
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    public void saveSubscribeItemValueToPref(String inAppItemId, boolean value){
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(inAppItemId, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Valores string
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        // Asset file name, opened through getAssets() below and passed on to the detail screen.
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_02);

        final TextView cardTitleText = (TextView) findViewById(R.id.titulo);
        cardTitleText.setText(ejercicioName);
        //Set GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is ignored: the GIF view stays
        // empty and the rest of setup still runs.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String value = ejercicioName;
        final String value1 = ejercicioDesc;
        final String value2 = ejercicioGif;
        final String value3 = ejercicioVideo;
        //Imagen Ejercicio
        ImageView image0 = (ImageView) findViewById(R.id.ejer1);
        image0.setImageResource(R.drawable.ic_tool_8);



        LinearLayout ejer1 = findViewById(R.id.info);
        // Opening the detail screen also pauses the countdown and GIF; the user resumes with Play
        // when back.
        ejer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", value);
                intent.putExtra("desc", value1);
                intent.putExtra("gif", value2);
                intent.putExtra("video", value3);
                startActivity(intent);

            }
        });


        //Set Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown always lasts 40 seconds.
        duration = Integer.parseInt("40");

        //Info Icon
        ImageView imageView2 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Create Dialog
                new DialogInfoClases2NoEquip(M1.this);

            }
        });

        //Ad Account
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly subscription flags hides the banner; the
        // banner loads only when all three are false.
        boolean islet = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (islet) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            islet = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (islet) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                islet = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (islet) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }


            }
        }


        //Button Play
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so two timers never tick at once and both write
                // timeRemaining and the progress bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Setting isPaused or isCanceled makes it cancel itself on its next tick,
                        // at most about 100 ms later. Play clears both flags before starting the
                        // new timer so it is not cancelled at once.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400 for 40 seconds, so 40000 ms gives 100, 20000 ms
                            // gives 50 and under 400 ms gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String empezar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(empezar);
                }
            }
        });

        //Button Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only sets isPaused; the running timer notices on its next tick, cancels itself and
        // keeps timeRemaining for Play.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });
        //Back
        ImageView back = (ImageView) findViewById(R.id.left);
        // Unlike close, back also sets isCanceled. Either flag stops the timer and keeps onStop
        // from arming a resume, and Continue in the dialog leaves the countdown stopped until Play
        // is pressed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create Dialog
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;


            }
        });
        //Next
        ImageView next = (ImageView) findViewById(R.id.right);
        // Both flags stop the current timer before P2 starts, so onStop sees a stopped countdown
        // and this screen will not resume itself automatically if the user returns.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(descanso + siguiente);

                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        //Button Close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Pauses before showing the exit dialog; choosing Continue there only dismisses it, so the
        // user must press Play to resume.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create Dialog
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown while the share chooser is in front.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so as progress falls from 100 toward 0 it drains
        // from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, and onCreate ends before any click can reach the
        // listeners that use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 1000 * 40 gives 40000 ms for the first run; later runs start from timeRemaining instead.
        long duration2 = 1000 * duration;
        // The countdown begins as soon as the screen is created, without waiting for Play.
        countDownTimer = new CountDownTimer(duration2, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //[START Define Ad Unit] Alertas
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //[END Define Ad Unit]

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Play listener, which rebuilds the timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {super.onStop();
    // Only a running countdown is stopped and marked for resume; a countdown already paused or
    // cancelled is left as it is.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
        gifImageView.stopAnimation();
    }

    //Boton de retroceso
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back never closes the screen directly; the exit
        // dialog decides whether to leave.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only when a timer runs out without being cancelled.
     */
    private void onCountdownFinish() {

        // Sets the bar to empty, since ticks stop before the count reaches zero and the last tick
        // can leave a small value.
        this.progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(descanso + siguiente);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen, so Back from P2 does not return here.
        finish();
    }

    //Calling this function sets up the Bottom Banner Ad
    private void setUpBottomBanner() {
        // Requests made with this device id registered as a test device serve test ads on that
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice (DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    //To resume/pause the BOTTOM Banner Ad
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    //To destroy the BOTTOM Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * The listener set in onCreate calls this again each time an interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private class DialogCerrarRutina{
        /**
         * All setup happens in the constructor: creating the object builds and shows the dialog,
         * and no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView button = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog this way leaves the countdown paused.
                    dialog.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts Cl2Act before the interstitial, so the ad appears on top and closing
                    // it leaves Cl2Act showing.
                    Intent intent = new Intent(getApplicationContext(),Cl2Act.class);
                    startActivity(intent);
                    // Same three-id subscription check as the banner: the interstitial shows only
                    // when no subscription flag is true.
                    boolean islet = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(islet){}else{
                        islet = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(islet) {
                        }else {
                            islet = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(islet) {
                            }else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // This stops the running timer. Cl2Act has already been started, and this
                    // screen is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only dismisses the dialog; the timer stays stopped until Play is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

}
