/*
 * Runs one timed giant-set exercise screen. It shows the exercise's name, looping GIF and a
 * 35-second countdown with a progress bar and optional voice and whistle cues. When the countdown
 * ends, or the user skips, it moves to the next pause screen and finishes itself. Pausing works
 * through the shared isPaused and isCanceled flags, which make the running timer cancel itself on
 * its next tick while the remaining time is kept for resuming. Banner and interstitial ads are
 * shown unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {


    /**
     * Data for the current exercise, filled in once in onCreate and read by the listeners and by
     * onCountdownFinish.
     */
    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken when leaving toward Pause_14.
     */
    String ejercicioNext;


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it also
     * scales the bar.
     */
    private  int duration;

    /**
     * Created later in onCreate, before any click or countdown callback can reach the initQueue
     * calls.
     */
    private TTSManager ttsManager = null;
    /**
     * Checked on each tick; once true, the running timer cancels itself instead of updating the
     * screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; it also stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; the continue button restarts counting from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * a default of true.
     */
    private SharedPreferences sharedPref;


    /**
     * Separate private preference file that holds the subscription flags, not the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by item id; an id never stored reads as false, so ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean b) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, b).commit();
    }

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // Datos ejercicio actual
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif  = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";
        ejercicioNext = getResources().getString(R.string.man_m1_4);

        //IMAGEN DEL CIRCLEFLOW
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);


        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // Loads the GIF bytes from assets; if the asset cannot be opened the exception is
        // swallowed and the view stays empty.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] imageData = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageData);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageViewEjer13 = findViewById(R.id.ejer13);
        imageViewEjer13.setImageResource(R.drawable.ic_tool_8);


        // Opening the detail screen pauses the countdown; since isPaused is already true when
        // onStop runs, it will not auto-resume and the user must press continue.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);


                startActivity(intent);


            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        CharSequence charSequence = "35";

        // The constant "35" parses to 35 seconds, giving 35000 ms for the first timer.
        duration = Integer.parseInt((String) charSequence);

        ImageView imageButtonInfoClases = findViewById(R.id.buttonInfoClases);
        imageButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the whole action; the timer remains paused
                // afterwards.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity13.this);

            }
        });



        //add banner at the bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is true the banner is hidden, and
        // otherwise the banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else{
            setUpBottomBanner();
        }

        ImageView imageButtonContinuar = findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by replacing the timer with a new one built from timeRemaining,
                // cancelling any old instance first so two timers never tick together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToCount = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCount, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //do something in every tick
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds to a value falling from 100 to 0, for
                            // example 17500 / (35 * 10) = 50 halfway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //saving remain time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is on unless the "voz" setting was stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(a);
                }
            }
        });

        // Pausing only raises the flag; the running timer cancels itself on its next tick, keeping
        // the last saved timeRemaining.
        ImageView imageButtonPausa = findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(a);
                }
                isPaused = true;
            }
        });

        ImageView imageButtonLeft = findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps onStop from scheduling a
                // resume, since this screen is finishing.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioName;
                    String c = a + b;
                    ttsManager.initQueue(c);
                }

                // Start the new activity
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageButtonRight = findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward follows the same path as the countdown finishing: announce the
                // next exercise, open Pause_14, finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {

                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioNext;
                    String c = a + b;
                    ttsManager.initQueue(c);
                }

                // Start the new activity
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        ImageView imageButtonClose = findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown over a paused timer; its continue button only
                // dismisses it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        // Initialize the progress bar and textview
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the decreasing progress shrink from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new countdown timer
        long timeToCount = duration * 1000; // in milliseconds
        // Ticks update the seconds text (for example 34999 ms shows 34), the bar and
        // timeRemaining, unless a pause flag is set.
        countDownTimer = new CountDownTimer(timeToCount, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //do something in every tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //saving remain time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // The interstitial is created for every user, but it is only shown from the close dialog
        // when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading on close keeps a fresh ad ready for the next show() call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();


        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();

        // Resumes only when onStop interrupted a running countdown; clicking continue reuses its
        // timer-rebuilding logic.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was running when the screen stopped is paused here and marked for
        // resumption in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, the countdown pauses and the close dialog is
        // shown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero: resets the bar, optionally whistles and announces
     * the next exercise, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {

            String a = getResources().getString(R.string.pausa);
            String b = ejercicioNext;
            String c = a + b;
            ttsManager.initQueue(c);

        }
        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Bottom banner ***********************************************************************************
     */
    private void setUpBottomBanner() {
        // Builds a request that also registers DEVICE_ID as a test device, then loads the bottom
        // banner.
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
        // The banner's null check guards these lifecycle calls, and each call is passed on to the
        // AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Shared by onCreate and the interstitial's close listener to load the next ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the "close routine" dialog as a side effect of construction; callers keep
     * no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close icon
            // does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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


            // Leaving returns to the Clase12ActivityEntreno1 list, shows the interstitial when the
            // monthly flag is false, cancels the countdown and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno1.class);
                    startActivity(i);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();

                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing alone does not restart the timer; it stays paused until the continue
            // button on the screen is pressed.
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
