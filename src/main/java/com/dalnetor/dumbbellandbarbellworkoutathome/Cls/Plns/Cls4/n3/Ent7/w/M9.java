/*
 * Runs one timed exercise screen in a workout sequence: it loops a GIF read from assets, counts
 * down 40 seconds on a progress bar and a label, and then opens P15. The pause, resume, previous,
 * next and close controls share the isPaused, isCanceled and timeRemaining fields with the timer's
 * onTick. A pause only sets a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a new CountDownTimer from the last recorded timeRemaining. Subscription flags in
 * the "MyPrfDB" file decide whether the bottom banner loads and whether the interstitial shows on
 * exit, while "voz" and "pito" in the default preferences switch the spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single timed exercise; the left and right arrows move to the neighbouring screens
 * P9 and P15.
 */
public class M9 extends AppCompatActivity {

    /**
     * Default app preferences, holding the "voz" (voice) and "pito" (whistle) switches. Both are
     * treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. The click handlers that call initQueue only run after
     * onCreate returns, so they always find it set.
     */
    private TTSManager ttsManager = null;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    /**
     * Separate private preference file (mode 0 is MODE_PRIVATE) that holds the subscription
     * booleans, keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB"; /* Preferences */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey)
    {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean value)
    {
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(subscribeItemKey, value).commit();
    }

    /**
     * Set by every control that leaves or interrupts the exercise. onTick checks it and cancels
     * the running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good, such as the arrows or the exit dialog, so a pending
     * tick stops the timer rather than updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last displayed tick. Resume restarts from this value, and it
     * stays at its initial 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes it automatically
     * but leaves a user-paused timer paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is multiplied by 1000 for the timer and by 10 for the
     * progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;

    /* Ads */
    private AdView mBottomBanner;
    // For test devices
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    // Ads

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        /* Info-Button */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and the countdown while the info dialog is open. Resuming requires
        // pressing the continue control.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno7(M9.this);
            }
        });
        /* Variables */
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);
        /* Ejercicios */
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        /* Imagen Top */
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);
        /* Titulo */
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /* Gif Image */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView. On an IOException the view stays
        // empty and the rest of the screen still works.
        try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }
        // Final copies let the anonymous click listener below capture these values for the detail
        // screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        /* Ej-Icon */
        ImageView ej9 = findViewById(R.id.ejer9);
        ej9.setImageResource(R.drawable.ic_tool_8);

        /* Detail */
        LinearLayout infoBox = findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF asset name and video id as extras,
        // pausing first so the countdown does not run unseen.
        infoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentExercise = new Intent(M9.this, DetailActCls.class);
                intentExercise.putExtra("titulo", titu);
                intentExercise.putExtra("desc", des);
                intentExercise.putExtra("gif", g);
                intentExercise.putExtra("video", v);
                startActivity(intentExercise);
            }
        });
    /* SharedPreferences */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds. With this value, progress = millis / 400, so 40000 ms gives 100 and 20000 ms
        // gives 50.
        duration = Integer.parseInt("40");
    /* Ad */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        /* Buttons */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Reiniciar el temporizador
                isCanceled = false; // Reiniciar la cancelación del temporizador
                // Captured before the old timer is cancelled, so the new timer starts from the
                // last value shown to the user.
                long timeRemainingSnapshot = timeRemaining;

                // Cancels any previous timer so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingSnapshot, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the initial timer: with duration 40 the divisor
                            // is 400, so 12000 ms left shows progress 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never cancels the timer directly. This tick does, which
                            // leaves timeRemaining at the last value shown.
                            cancel(); // Cancelar el temporizador si se ha pausado o cancelado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text00 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text00);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        // Pausing only raises the flag, and the timer object is cancelled on its next tick.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text00 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text00);
                }

                isPaused = true; // Pausar el temporizador
            }
        });

        ImageView toLeft = findViewById(R.id.left);
        toLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised before leaving, so a tick arriving before finish() stops
                // the timer instead of touching views.
                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Cancelar el temporizador

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text00 = getResources().getString(R.string.pausa);
                    String text01 = ejercicioName;
                    ttsManager.initQueue(text00 + text01);
                }

                // Goes back to the previous screen in the sequence. overridePendingTransition(0,
                // 0) suppresses the switch animation, and finish() drops this screen from the back
                // stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView toRight = findViewById(R.id.right);
        toRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // Pausar el temporizador
                isCanceled = true; // Cancelar el temporizador

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text00 = getResources().getString(R.string.pausa);
                    String text01 = ejercicioNext;
                    ttsManager.initQueue(text00 + text01);
                }

                // Skips ahead to the same screen that a completed countdown opens, and announces
                // the next exercise's name.
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* ShowDialog */
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
            }
        });

        /* share - button */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                // Share
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /* Timer-Bar */
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First countdown, for the full duration at 100 ms ticks. Later resumes replace it with
        // timers built from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si se ha pausado o cancelado
                }

            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();


    /* InterstitialAd */
        // Prepare the Interstitial Ad Activity
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Interstitial ad events listener
        mInterstitialAd.setAdListener(new AdListener(){

            // Loads a fresh interstitial after each one is closed, so one is ready the next time
            // the exit dialog shows it.
            public void onAdClosed(){

                requestNewInterstitial();
            }

        });

        //Prepare an Interstitial Ad Request
        requestNewInterstitial();

    } // onCreate End


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first, so the GIF animates again after the screen was
        // stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and to announce
            // the resume.
            findViewById(R.id.continuar).performClick();
        }
    }
    /* Stop Gif */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running gets marked for automatic resume, so a timer the
        // user paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el temporizador
    }

    /**
     * Called from either timer's onFinish when the countdown ends. It resets the bar, plays
     * optional cues, and opens P15 with no transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Pito
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only when "pito" is on or unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String text00 = getResources().getString(R.string.pausa);
            String text01 = ejercicioNext;
            // Speaks the pause phrase followed by the next exercise's name.
            ttsManager.initQueue(text00 + text01);
        }
        // Go to
        Intent intent = new Intent(this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Ad - Bottom Banner
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device, then loads the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Listener callbacks are empty, so ad events cause no change on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the banner lifecycle calls. The three lifecycle methods forward
        // pause, resume and destroy to the AdView.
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
     * Confirmation dialog for leaving the routine. Only the exit button leaves, while the close
     * icon and the continue button just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back also just dismisses it.
            dialog.setCancelable(true);

            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Close - dialog
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar  = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine overview screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C4N3E7.class));
                    // As with the banner, only the monthly flag matters, and unsubscribed users
                    // see the interstitial if one has loaded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Stops any pending tick from touching views while the activity finishes.
                    isCanceled = true; // Cancelar el temporizador
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    //  InterstitialAd!, request a new ad
    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner, and is called once in onCreate and
        // again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
