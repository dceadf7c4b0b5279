/*
 * Runs one timed exercise screen. It shows the exercise title and looping GIF and counts down 35
 * seconds with a progress bar and a seconds readout. At zero it whistles, announces the next
 * exercise by voice and hands over to the Pause_2 screen. The pause, info, share, close and skip
 * controls never stop the countdown themselves; they set the shared isPaused and isCanceled flags,
 * and the running timer cancels itself on its next tick. timeRemaining keeps the last ticked
 * value, so the continue button, and onStart after a stop, can start a fresh timer from that
 * point.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All exercise state lives in fields shared between the listeners registered in onCreate and the
 * lifecycle callbacks below.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Hashed test-device id added to every ad request built here, for the banner and the
     * interstitial alike, so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default app preferences, read only for the keys 'voz' and 'pito', which gate speech and the
     * whistle; both count as on when the key is missing.
     */
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is private mode, so only this app can read the file; the lookup is repeated on each
     * call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription id that was never saved, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subID) {
        return getPreferenceObject().getBoolean(subID, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subID, boolean value) {
        getPreferenceEditObject().putBoolean(subID, value).commit();
    }

    /**
     * Filled once in onCreate; ejercicioNext is the name appended to the spoken announcement
     * before the pause screen opens.
     */
    String ejercicioName;
    String ejercicioNext;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, and also the divisor that scales milliseconds left into the
     * progress value.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every control that interrupts the exercise; only onTick reads them, so a pause takes
     * effect at the next 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value, and it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to interrupt a running countdown, so onStart knows to resume
     * it automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Shown when the user quits through the close dialog, and reloaded after each close so one is
     * ready for the next time.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    // Activity life cycle starts here -------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation does not recreate the activity, which would start the
        // countdown again from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);

        // The GIF is read from the assets folder by this file name, and the same name is passed on
        // to the detail screen.
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";

        //Next exercise
        ejercicioNext = getResources().getString(R.string.barra_m3_8);

        //fill image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //fill image1
        ImageView image64 = findViewById(R.id.ejer1);
        image64.setImageResource(R.drawable.ic_tool_8);

        //fill title
        TextView fill_title = findViewById(R.id.titulo);
        fill_title.setText(ejercicioName);

        //fill gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes the animation as a byte
        // array.
        byte[] bytes;
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the gif asset the screen works without animation
        }

        // itent strings
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Info
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the timer cancels itself on its next tick; after the
                // detail screen returns, the countdown stays paused until continue is tapped,
                // because onStop found isPaused already set.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, so the first timer below runs 35 000 ms.
        duration = Integer.parseInt("35");

        //Clase info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno10(MainActivity1.this);
            }
        });


        //Admob

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check if the user has purchased the product that unlocks bottom banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden and no ad is
            // requested, whatever the biyearly and yearly flags hold; when it is false the banner
            // loads.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // If the user didn't purchase the unlock bottom banner product, display the bottom banner
            setUpBottomBanner();
        }

        // Continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Start new countdown
                long timeUntilFinish = timeRemaining;
                // Cancels any timer still alive so two never tick at once, for example a paused
                // one that has not yet reached its next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining: if the pause took effect at 20 400 ms left, the new
                // timer runs 20.4 s with the same 100 ms tick, and the bar resumes at 20400 / 350
                // = 58.
                countDownTimer = new CountDownTimer(timeUntilFinish, 100) {

                    @Override
                    public void onTick(long l) {
                        // The pause and exit buttons only set a flag, and the timer checks it here.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated, so 34 999 ms shows 34.
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35 the divisor is 350, so 35 000 ms gives 100 and 17
                            // 500 ms gives 50; the value falls toward 0 as time runs out.
                            int val = (int) (l / (duration * 10));
                            progressBar.setProgress(val);
                            // Saved only on unpaused ticks, so it holds the point at which the
                            // pause took effect.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();

                    }
                }.start();

                // Speech runs only when 'voz' is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    //Speak
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Stop
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Speak
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }

                isPaused = true;
            }
        });

        // Left btn
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Dialog

                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

                // Both flags are set; if the dialog's continue is chosen, the timer stays stopped
                // until the continue button clears them again.
                isCanceled = true;
            }
        });

        // Right btn
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer on its next tick, and because isPaused is
                // already set, onStop will not arm an automatic resume while Pause_2 covers this
                // screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Speak
                    String snPorFavor = getResources().getString(R.string.pausa);
                    String resultado = ejercicioNext;
                    ttsManager.initQueue(snPorFavor + resultado);
                }

                // Unlike onCountdownFinish, this path does not finish the activity, so it stays on
                // the back stack under Pause_2.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        // close btn
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share btn
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent wrapped in a chooser so the user picks the receiving app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Timer start
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side to its default fill.
        progressBar.setRotation(180);

        // The bar and text view must be found before the timer below starts, because onTick writes
        // to both.
        textView = findViewById(R.id.timer);

        // TTS init
        ttsManager = new TTSManager();
        // Created before any button can be tapped; the continue, pause and skip listeners use it
        // only on click.
        ttsManager.init(MainActivity1.this);


        // CountdownTimer
        long timeUntilFinish = 1000 * duration;
        // First run of the full 35 000 ms with a 100 ms tick; the tick body matches the one in the
        // continue listener.
        countDownTimer = new CountDownTimer(timeUntilFinish, 100) {

            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int val = (int) (l / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Admob
        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                // Loads a fresh ad once the shown one is closed, since an interstitial can be
                // shown only once per load.
                requestNewInterstitial();
            }
        });


        // And the first request for interstitial ad.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, when resumeOnStart is false, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated tap on continue clears both flags and rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is interrupted; if the user had already paused
        // or left, the screen stays paused when it is shown again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, so no tick runs while the activity
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Activity life cycle ends here ---------------------------------------------------------

    private void onCountdownFinish() {

        // Reached from whichever timer hits zero; the bar is forced to 0 because the last tick can
        // leave it slightly above.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            //Play Whistle
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            //Speak
            String snPorFavor = getResources().getString(R.string.pausa);
            String resultado = ejercicioNext;
            ttsManager.initQueue(snPorFavor + resultado);
        }

        // Finishing after starting Pause_2 removes this exercise from the back stack, so back from
        // the pause screen does not return here.
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    //Admob banner
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the AdView and set the AdListener.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results change nothing on this screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // code to run when ad loaded
            }

            @Override
            public void onAdClosed() {
                // code that will be called when the user is about to return
                // to the app after tapping on an ad
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The AdView is resumed, paused and destroyed alongside the activity, as the ads
            // library requires.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds the same test-device request as the banner and loads it into the single interstitial;
     * it is called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    //DialogCerrarRutina

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the quit dialog in its constructor, so creating an instance is
         * all a caller does; callers set the pause flags themselves.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close icon does,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //quit

                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    // Opens the workout's class screen, then shows the interstitial unless the
                    // monthly flag is true; the biyearly and yearly checks change nothing.
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any timer still ticking. The dialog is then dismissed and this activity
                    // finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown stays paused until the continue button
                    // is tapped.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
