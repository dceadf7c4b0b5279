/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise title and an
 * animated GIF read from assets, then counts down 35 seconds on a reversed progress bar and a
 * seconds label. When time runs out it may whistle and speak the next exercise name, then opens
 * the next pause screen and finishes. Pausing only sets isPaused, and the running timer cancels
 * itself on its next tick; Continuar builds a fresh timer from timeRemaining. onStop pauses a
 * running countdown and sets resumeOnStart so that onStart replays the continue click.
 * Subscription flags in a private preference file decide whether the bottom banner loads and
 * whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    // Prepare
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving, so that any timer still ticking cancels itself instead of
     * updating the UI.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; Continuar starts its new timer from this
     * value, so it can lag the true remainder by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    // TIME SETTINGS BEGIN
    private SharedPreferences sharedPref;

    // TIME SETTINGS END

    // PROGRESSBAR BEGIN
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it scales both the total time and the progress value.
     */
    private int duration;

    // PROGRESSBAR END

    // TEXT TO SPEECH ENGINE
    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase is treated as a
        // non-subscriber and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepare
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView ejer1 = findViewById(R.id.image);
        ejer1.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened, the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick while the detail screen is open; the user
                // resumes it with Continuar.
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so TotalDuration below is 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so no reference is kept.
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        // BEGIN MOBILE ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is false the banner loads, and when
        // it is true the banner is hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        // END MOBILE ADS


        final ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick at once, which would
                // make both update timeRemaining and both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update ui
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // duration * 10 is 350, so 35000 ms gives 100 and 17500 ms gives 50;
                            // the progress value falls linearly toward 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            // Recorded only while running, so a later Continuar picks up from
                            // here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // pause or cancel the countdown
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but it is only read here at click
                    // time, after it exists.
                    ttsManager.initQueue(TextToSpeech);
                }
            }
        });

        final ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextToSpeech);
                }
                // The timer is not cancelled directly; it sees this flag within about 100 ms and
                // stops itself.
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set so the timer stops before this activity finishes and cannot
                // fire onCountdownFinish behind the new screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(TextToSpeech + ejercicioName);
                }

                // Goes to Pause_3, while the right arrow and a finished countdown both go to
                // Pause_4.
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                // Passing 0 for both animations makes the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(TextToSpeech + ejercicioNext);
                }

                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PROGRESSBAR BEGIN
        // Customize progressbar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the opposite direction as progress drops.
        progressBar.setRotation(180);

        // Find textview
        textView = (TextView) findViewById(R.id.timer);

        // PROGRESSBAR END


        // Init TextToSpeech
        ttsManager = new TTSManager();
        // The engine is started here so the first voice prompt on any button press has something
        // to speak through.
        ttsManager.init(MainActivity3.this);

        // Set Countdown duration in millis
        long TotalDuration = duration * 1000;


        // First timer
        countDownTimer = new CountDownTimer(TotalDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update ui
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // pause or cancel the countdown
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };

        // The countdown begins as soon as the screen is created, with no start button.
        countDownTimer.start();

        // GOOGLE ADS BEGIN
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String idAnuncio = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(idAnuncio);
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded after each close so one is ready for the next exit.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
        // GOOGLE ADS END
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // This reuses Continuar's logic, so the timer rebuilds from timeRemaining and the
            // continue prompt is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; if the user had already paused, the
        // screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves directly; it opens the exit confirmation and
        // pauses.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog; dismissing it leaves the countdown paused until the
     * user presses Continuar.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back closes it the same way the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The level screen is started before this one finishes, so the user lands back
                    // on the class list.
                    Intent i2 = new Intent(getApplicationContext(), Clase1ActivityNivel_3.class);
                    startActivity(i2);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        // Users with a false monthly flag see the interstitial as they leave.
                        mInterstitialAd.show();
                    }
                    // Stops any timer tick that might still arrive after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Called by whichever timer reaches zero; it plays the whistle and voice if their settings
     * allow, then moves on to the next pause screen.
     */
    private void onCountdownFinish() {
        // update ui for finish
        progressBar.setProgress(0);
        // A missing whistle or voice setting defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice
        if (sharedPref.getBoolean("voz", true)) {
            String TextToSpeech = getResources().getString(R.string.pausa);
            // The spoken text is the pause phrase followed directly by the next exercise name.
            ttsManager.initQueue(TextToSpeech + ejercicioNext);
        }

        Intent i = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    // BEGIN MOBILE ADS
    private AdView mBottomBanner;

    /**
     * Loads the bottom banner; it runs only for users whose monthly flag is false.
     */
    private void setUpBottomBanner() {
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
        // The banner exists whether or not it loaded an ad, so it is told about each lifecycle
        // change.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Each load uses a fresh request built the same way as the banner's.
        AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
    // END MOBILE ADS

}
