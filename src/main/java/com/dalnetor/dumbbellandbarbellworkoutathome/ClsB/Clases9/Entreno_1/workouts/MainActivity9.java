/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise GIF from assets,
 * counts down 35 seconds on a text readout and a progress bar, and then opens the next pause
 * screen. Every tick of whichever CountDownTimer is current reads the shared isPaused and
 * isCanceled flags and stores its position in timeRemaining. The continue icon builds a fresh
 * timer from that stored value. onStop cancels a running countdown and marks it for resumption,
 * and onStart resumes it by clicking continue; banner and interstitial ads depend on a
 * subscription flag kept in the named preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Subscription flags live in this named preference file. The voice ("voz") and whistle
     * ("pito") switches are read from the default shared preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Fixed in onCreate; ejercicioNext is spoken when moving forward or finishing, ejercicioName
     * when stepping back.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; also the divisor that maps remaining milliseconds onto the
     * 0..100 progress scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every tick checks this flag and isCanceled; when either is set the tick cancels its own
     * timer instead of updating the UI, so setting a flag halts the countdown at the next 100 ms
     * tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good; onStop does not arm auto-resume while it is set,
     * and continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the UI; the continue handler starts its new
     * timer from here, so time already shown as elapsed is not repeated.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes after
     * backgrounding but not after a user pause.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A missing key reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean status) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(id, status).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif  = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";
        ejercicioNext = getResources().getString(R.string.man_m1_8);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);


        TextView tv_titulo = (TextView) findViewById(R.id.titulo);
        tv_titulo.setText(ejercicioName);


        //create GifImage
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before display; on an IOException the view stays
            // empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView imgEjercicio = (ImageView) findViewById(R.id.ejer9);
        imgEjercicio.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linear_info = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen only sets isPaused, so the running timer stops itself at its
        // next tick; returning does not restart it until continue is pressed.
        linear_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo",  titu);
                i.putExtra("desc",  des);
                i.putExtra("gif",  gif);
                i.putExtra("video",  video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds for this exercise.
        duration = Integer.parseInt("35");

        // Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(MainActivity9.this);
            }
        });


        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when true the banner is hidden (the nested checks
        // set the same visibility again), and when false the banner is loaded whatever the other
        // two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // If not subscribed then setup the ads
            setUpBottomBanner();
        }


        // Continuar
        ImageView iv_continua = (ImageView) findViewById(R.id.continuar);
        // Continue: restarts the GIF, clears both flags and replaces the current timer with one
        // built from timeRemaining.
        iv_continua.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from timeRemaining, the value stored by the last tick that ran before
                // the pause. Each resume builds a new timer, after cancelling the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // anything under 350 ms gives 0; the bar drains from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // Qualified call because inside the anonymous timer a bare name could
                        // resolve to a timer member first.
                        MainActivity9.this.onCountdownFinish();
                    }

                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click listeners only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView iv_pausa = (ImageView) findViewById(R.id.pausa);
        iv_pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pausing only raises the flag; the current timer cancels itself on its next tick,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        // Back arrow: stops the countdown for good, announces the current exercise and opens the
        // preceding pause screen, Pause_9.
        ImageView imgLeft = (ImageView) findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 =  getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish drops this screen from the back stack, so returning goes through the
                // pause screen rather than back here.
                finish();
            }
        });

        // Forward arrow: same exit as a natural finish, straight to Pause_10 with the next
        // exercise announced.
        ImageView imgRight = (ImageView) findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text1 =  getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }

                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog pauses the workout; its continue button only dismisses the
                // dialog, so the countdown stays paused until the continue icon is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar 180 degrees reverses the direction in which it visually empties as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, since onCountdownFinish and every voice prompt
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; the int product is widened to long.
        long millisInFuture = duration * 1000;
        // First timer, started as soon as the screen opens; continue later replaces it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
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

        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new interstitial after each one is closed, so a later show has a fresh ad to
        // use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Exit confirmation; constructing it builds and shows the dialog, so callers only need to
     * instantiate it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Exit returns to the workout's overview screen, Clase9ActivityEntreno1.
                    Intent i = new Intent(getApplicationContext(), Clase9ActivityEntreno1.class);
                    startActivity(i);

                    // As with the banner, the interstitial is shown only when the monthly flag is
                    // false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Raising isCanceled before finish makes any pending tick cancel its timer and
                    // keeps onStop from arming auto-resume.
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


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so resuming builds a new timer from
            // timeRemaining and speaks the continue prompt when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resumption; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so the countdown does not keep running while the screen is
            // hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog instead of leaving, and pauses the countdown while it
        // is shown.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the countdown: resets the bar, whistles and announces the next exercise when
     * enabled, then opens Pause_10 and closes this screen.
     */
    private void onCountdownFinish() {

        // Ticks come every 100 ms, so the last one can leave the bar above zero; this clears it.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 =  getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }

        Intent i = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }

    //Banner Ads
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();



        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set ad listener before the bottom banner is shown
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
        // Each lifecycle override forwards to the AdView when it exists, including when it was
        // hidden and never loaded.
        super.onResume();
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
     * Used once from onCreate and again after every interstitial is closed; each call starts a
     * fresh background load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
