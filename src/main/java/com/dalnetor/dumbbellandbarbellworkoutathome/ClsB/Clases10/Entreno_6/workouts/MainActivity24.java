/*
 * Runs one timed exercise screen: it shows an exercise title and an animated GIF read from assets,
 * and runs a 35-second countdown that updates a seconds label and a progress bar, with optional
 * spoken cues and an end whistle. The click handlers and the timers share three fields, isPaused,
 * isCanceled and timeRemaining. Setting a flag makes the running timer cancel itself on its next
 * tick, and the continue button builds a fresh timer from the last stored remaining time. The
 * previous arrow moves to Pause_24 and finishes this activity. The exit dialog returns to
 * Clase10ActivityEntreno6, and both that interstitial and the bottom banner are used only when the
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity  {

    /**
     * Registered as a test device on both the banner and the interstitial ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preferences file that holds the subscription booleans. It is kept apart from the
     * default shared preferences, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Length of the exercise in seconds. It sets the starting millis (duration * 1000) and the
     * progress scale (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Millis left at the last unpaused tick. The continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used so the lookup does not
     * depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    /**
     * Returns a new editor on each call, so the caller must commit or apply it for the write to
     * stick.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        // Final copies so the anonymous info-button listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textView1 = (TextView) findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

// Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is swallowed and the GIF view is left
        // without bytes or animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

// Info
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Setting the pause flag makes the running timer cancel itself within one 100 ms
                // tick while the detail screen is open.
                isPaused = true;

                Intent nIntent = new Intent(MainActivity24.this, DetailActCls.class);
                nIntent.putExtra("titulo", titulo);
                nIntent.putExtra("desc", desc);
                nIntent.putExtra("gif", gif);
                nIntent.putExtra("video", video);

                startActivity(nIntent);
            }
        });

        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixes the countdown at 35 seconds, giving 35000 ms of timer and a progress divisor of
        // 350.
        duration = Integer.parseInt("35");


//--Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity24.this);
            }
        });
//--Info

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //try if not subscribed
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is requested only when the monthly flag is false; in every other case it
            // is hidden.
            setUpBottomBanner();

        } else {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //ADS

        // Cronómetro

        ImageView buttonstart = (ImageView) findViewById(R.id.continuar);
        buttonstart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the remaining time saved by the last tick rather than from the full
                // duration.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from writing to the same label
                // and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A pause is noticed only at tick granularity, so timeRemaining keeps the
                        // value from the last tick before the flag was set.
                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            // Integer division truncates, so 34999 ms shows as "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining millis to a percentage of the full duration,
                            // for example 35000 / 350 = 100 at the start and 17500 / 350 = 50
                            // halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };

                countDownTimer.start();


                // "voz" defaults to true, so voice cues play unless the setting has been saved as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Pause
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


                // The running timer sees this flag on its next tick and cancels; timeRemaining is
                // left for the continue button.
                isPaused = true;
            }
        });


        //previous
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Both flags are set so the timer stops before this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String namebN = ejercicioName;
                    // The prompt and the exercise name are joined with no separator added.
                    String prev = texto + namebN;
                    ttsManager.initQueue(prev);
                }


                // Opens the pause screen with no transition animation and closes this one, so
                // going back does not return here.
                Intent pause = new Intent(MainActivity24.this,
                        Pause_24.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();

            }

        });
        // The forward arrow is hidden on this screen.
        ImageView r = (ImageView) findViewById(R.id.right);
        r.setVisibility(View.GONE);

        // Close exit

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses both the animation and the countdown
                // while it is open.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//share
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appName ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appName );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser
                        (sendIntent, "Share with"));

            }
        });

         //- contador

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains toward the opposite end as the remaining percentage falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, because its callbacks and the
        // button handlers call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, which fits easily in the int product before it widens to long.
        long millisForCount = (duration * 1000);
        // Ticks every 100 ms, so a pause flag is acted on within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisForCount, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        };

        countDownTimer.start();


        //- contador

        //ADS Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a fresh interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        //ADS Interstitial
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, whatever the pause flag holds.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen directly; it opens the same exit dialog as the close button
     * and pauses.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It clears the bar, shows the end text, stops the GIF,
     * plays the whistle if "pito" is on (default true), and speaks the end text if "voz" is on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.end);
            ttsManager.initQueue(texto);
        }
    }

    /**
     * Builds and shows the dialog in its constructor. Instances are not kept and are created only
     * for that effect, and an inner class is used so the buttons can reach the activity's fields
     * and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the dialog layout itself
            // is drawn.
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

                    // Starts the routine list first; finish() below then removes this screen from
                    // the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
///Banners
                    //try if not subscribed
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }


///Banners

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
     * Builds a request that includes the test device and loads it into the interstitial. It is
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Loads the banner with the same test-device request; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The null check guards the case where the banner view was never assigned.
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
        // Cancels the countdown so no further ticks or onFinish touch views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
