/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF read
 * from assets and a 35-second countdown with a text readout and a progress bar, then moves to a
 * pause screen when time runs out. The countdown, the GIF and the buttons share the isPaused,
 * isCanceled and timeRemaining fields. Pausing only sets a flag that makes the running timer
 * cancel itself on its next tick, and continuing builds a new timer from the last saved remaining
 * time. Banner and interstitial ads load unless a stored subscription flag is set, and
 * onStop/onStart pause and resume a running countdown while the screen is in the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity
{
    /* Begin Ad Block */

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Interstitial shown when a non-subscriber leaves through the close dialog; it is reloaded
     * after each close so the next show has an ad ready.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean premiumStarted) {
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        getPreferenceEditObject().putBoolean(key, premiumStarted).commit();
    }
    /* End Ad Block */

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Checked on every tick of the countdown; any handler that sets it stops the running timer
     * within one tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, which stops the timer and keeps onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds; it also sets the scale of the progress bar.
     */
    private int duration ;
    /**
     * Milliseconds left as of the last tick, starting at 0; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only what the user had
     * not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data below feeds the title, the GIF loader, the detail screen extras and the spoken
     * prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo= "tNc-twBO45w";
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        int imageR = R.drawable.clases_b_15;
        ImageView image = findViewById(R.id.image);
        image.setImageResource(imageR);

        String titulo = ejercicioName;
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first; on
        // IOException the view stays empty and the screen carries on without animation.
        try {
            String filename = ejercicioGif;
            InputStream inputStream = getAssets().open(filename);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        int ejer6 = R. drawable.ic_tool_8;
        final ImageView ejer6_image = findViewById(R.id.ejer3);
        ejer6_image .setImageResource(ejer6);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The timer is paused before the detail screen opens, so it does not run out while
                // the user reads; resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold "voz" (spoken prompts) and "pito" (whistle), and both read as
        // enabled when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeShow = "35";
        // The string "35" parses to 35 seconds.
        duration  = Integer.parseInt(timeShow);

        ImageView botonInformacion = findViewById(R.id.buttonInfoClases);
        botonInformacion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opening the info dialog pauses the countdown, which only restarts through the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity3.this);
            }
        });

        /* Begin Ad Block */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscription Purchased Check
        boolean monthlySubscriptionPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides between hiding the banner and loading it; the nested
        // checks run only when that flag is set.
        if (monthlySubscriptionPurchased){
            mBottomBanner.setVisibility(View.GONE);
            boolean yearlySubscriptionPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (yearlySubscriptionPurchased){
                mBottomBanner.setVisibility(View.GONE);
                boolean infiniteSubscriptionPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (infiniteSubscriptionPurchased){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /* End Ad Block */

        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a fresh timer from the last saved timeRemaining, after cancelling the
                // earlier one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // The divisor uses the full duration, so a resumed timer keeps the same scale:
                    // with timeRemaining 20000 ms and duration 35, progress is 20000 / 350 = 57.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

                    @Override
                    public void onFinish()
                    {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when the "voz" setting is on.
                if (sharedPref.getBoolean("voz", true))
                {
                    String initQueueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueueString);
                }
            }
        });

        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pausing stops no timer directly; the tick sees isPaused and cancels, and
                // timeRemaining keeps the value from the last tick before that.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String initQueueString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueueString);
                }
                isPaused = true;
            }
        });

        ImageView botonLeft = findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting both flags stops the timer and keeps onStop, which runs as this screen
                // is finished, from arming a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String initQueueString = getResources().getString(R.string.pausa);
                    String textoP = ejercicioName;
                    ttsManager.initQueue(initQueueString+textoP);

                }
                // The left arrow goes to Pause_3; overridePendingTransition(0, 0) removes the
                // animation so the screens swap without a visible transition.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();


            }
        });

        ImageView botonRight = findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                // The right arrow speaks the next exercise's name and opens Pause_4, the same path
                // the countdown takes when it ends.
                if (sharedPref.getBoolean("voz", true))
                {
                    String initQueueString = getResources().getString(R.string.pausa);
                    String textoP = ejercicioNext;
                    ttsManager.initQueue(initQueueString+textoP);

                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();


            }
        });

        ImageView imageButtonClose = findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog's constructor shows it; the countdown is paused while it is open, and
                // its continue button only dismisses it, so the timer restarts through the
                // screen's continue button.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Shares the store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar appear to empty from the opposite end as its value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached, but click callbacks only
        // run after onCreate returns, so they find it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 35 seconds this is 35000 ms, counted down in 100 ms ticks.
        long totalDuration = duration * 1000L;

        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // With duration 35 the divisor is 350: 35000 ms gives 100 at the start, 17500
                    // ms gives 50, and the value falls toward 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish()
            {
                // Both this first timer and any timer built by the continue button end in the same
                // finish handler.
                onCountdownFinish();
            }
        }.start();

        /* Begin Ad Block */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, since a shown interstitial cannot be shown
                // again.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        /* End Ad Block */
    }



    /* Begin Ad Block */

    private class DialogCerrarRutina
    {
        /**
         * Building the object shows the dialog; the instance itself is not kept. FEATURE_NO_TITLE
         * has to be requested before setContentView.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(back);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // This screen is finished below; the timer is stopped through
                    // isCanceled.
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));

                    // Subscription Purchased Check
                    boolean monthlySubscriptionPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is missing, and it is
                    // called after the next activity has been started.
                    if (monthlySubscriptionPurchased)
                    {
                        boolean yearlySubscriptionPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (yearlySubscriptionPurchased)
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                    {
                        mInterstitialAd.show();
                    }


                    // Set before finish() so onStop does not arm resumeOnStart for a screen that
                    // is closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the resume case reuses the
        // continue button's listener, which rebuilds the timer from timeRemaining and speaks the
        // resume prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Acts only on a running countdown; a countdown the user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the same close dialog instead of leaving, and pauses the countdown while it
        // is shown.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Clears the bar, plays the whistle when "pito" is on, speaks the next exercise when "voz" is
     * on, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String initQueueString = getResources().getString(R.string.pausa);
            String textoP = ejercicioNext;
            ttsManager.initQueue(initQueueString + textoP);

        }

        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the bottom banner with a request built for a test device; both listener callbacks are
     * empty, so no extra action runs on load or close.
     */
    private void setUpBottomBanner() {

        String deviceId = DEVICE_ID;
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(deviceId).build();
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

    /**
     * Forwards the activity lifecycle to the banner so it pauses, resumes and is released with the
     * screen.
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
     * Builds a test-device ad request and loads the interstitial; it is called once from onCreate
     * and again after each close.
     */
    private void requestNewInterstitial()
    {
        String deviceId = DEVICE_ID;
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(deviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /* End Ad Block */

}
