/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and animated GIF, then
 * counts down a fixed duration with a seconds label and a progress bar. When the count ends, or
 * the left or right arrow is pressed, it moves to a rest screen and finishes itself. The isPaused
 * and isCanceled flags are shared by the click handlers, the lifecycle methods and the timer,
 * which cancels itself on its next tick once either flag is set. timeRemaining carries the last
 * ticked time, so the continue button can start a fresh timer from there. Voice prompts and a
 * whistle depend on default-preference flags, and ads appear only when a stored subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Passed to both ad requests to mark this device as a test device.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds; it sets both the timer length and the divisor used to scale
     * progress.
     */
    private int duration;

    /**
     * Set by every control that halts the exercise; the running timer reads it on each tick and
     * cancels itself, so a stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through the arrows or the exit dialog, and cleared again
     * by continue; onStop arranges a resume only when both flags are false.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value, which stays 0 if no such tick has happened.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once the
     * screen is visible again.
     */
    private boolean resumeOnStart = false;

    // obtain shared preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 keeps the file private to the app; using the application context means every
        // caller reads the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // get the editor to edit the preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    /**
     * Set once in onCreate; ejercicioNext names the following exercise for the voice prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // exercise name, description, gif and video
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";




        ejercicioNext = getResources().getString(R.string.barra_m7_14);


        // class image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);



        // exercise title
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read, the IOException is swallowed and the screen carries on
        // without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }




        // Final copies so the info click handler can capture them as extras for the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;




        // equipment image
        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);



        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing lets the timer cancel itself on its next tick while the detail screen is
                // open; the user resumes with the continue button.
                isPaused = true;

                // when animation button is pressed
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                //Parameters send to other activity
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });



        // Default preferences hold the "voz" (voice) and "pito" (whistle) flags, both treated as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);


        String dur = "35";
        // Fixed 35-second exercise, parsed into an int that serves both the timer length and the
        // progress scaling.
        duration = Integer.parseInt(dur);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(MainActivity9.this);

            }
        });




    /////-----BOTTOM BANNER-----/////
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks set the same visibility again; when it is false the banner loads whatever the
        // other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user already bought it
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
            @Override
            public void onClick(View view) {
                // animation start
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; any earlier timer is cancelled first so two
                // timers never drive the label and bar at once.
                long millisInFuture = timeRemaining;
                long countdownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countdownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Progress is the percentage of time left: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick means the kept remaining time comes
                            // from the previous tick, up to 100 ms more than the true value.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        MainActivity9.this.onCountdownFinish();
                    }
                }.start();

                // Voice prompts play only when "voz" is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    //language
                    String prefLanguageString = MainActivity9.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this handler runs only on a
                    // click, after onCreate has finished.
                    ttsManager.initQueue(prefLanguageString);
                }

            }
        });




        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // animation pause
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    //language
                    String prefLanguageString = MainActivity9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prefLanguageString);
                }

                // Only the flag is set; the timer notices it on its next tick and cancels, leaving
                // timeRemaining for continue.
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the timer, so it cannot also reach onCountdownFinish
                // after this screen navigates away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    //language
                    String prefLanguageString = MainActivity9.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(prefLanguageString + ejercicioName);

                }


                // pause button on the left side
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    //language
                    String prefLanguageString = MainActivity9.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(prefLanguageString + ejercicioNext);

                }

                // pause button on the right side
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to leave; pausing keeps the countdown from running
                // out while it is open, and closing the dialog does not resume it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        // reference the progress bar and text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // iniciar con voz
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);


        // 35 seconds gives 35000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countdownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countdownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Reached only if the timer ran to zero without being cancelled through the pause
                // flags.
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(MainActivity9.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers loading the next one, so an ad is being prepared for
        // the next exit.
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
        // Start the gif
        gifImageView.startAnimation();
        // The flag is false on the first start, so the countdown from onCreate is not restarted;
        // after a stop that interrupted a running countdown, clicking continue builds a new timer
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop () {
        super.onStop();
        // Only a countdown that is still running gets interrupted and marked for resumption; a
        // paused one stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the gif
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    // boton retroceder
    public void onBackPressed()
    {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is all
     * the callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //set your dialog not to have a title
            dialog.setCancelable(true); //set if it can be closed bu cancel button or not
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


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

                    // leave the routine
                    Intent myIntent = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                    startActivity(myIntent);


                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // user already bought it
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Show InterstitialAd
                        mInterstitialAd.show();
                    }


                    // Marks the screen cancelled so the timer stops on its next tick instead of
                    // reaching onCountdownFinish after finish.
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
     * Called from both timers' onFinish; zeroes the bar because the last tick can leave a small
     * value, plays the whistle unless "pito" is false, announces the next exercise and opens the
     * following rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //language
            String prefLanguageString = getResources().getString(R.string.pausa);
            ttsManager.initQueue(prefLanguageString + ejercicioNext);
        }

        // alternative for button pause right
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Loads the banner with a request marked for the test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {


        // Load ad in background thread
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner view so it can resume, pause and release itself in
        // step with the screen.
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



    // Request a new interstitial ad.
    private void requestNewInterstitial() {
        // Each call builds a fresh request, and loading replaces whatever ad the interstitial
        // held.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



}
