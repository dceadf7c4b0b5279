/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise title, an image and
 * an animated GIF read from assets, and counts down 35 seconds with a text readout and a progress
 * bar. The pause, previous, close, share and info actions stop the timer by raising isPaused or
 * isCanceled. The next tick sees the flag and cancels the timer, and continue builds a fresh timer
 * from timeRemaining, the last ticked value. Spoken cues and a whistle depend on switches in the
 * default preferences. Subscription flags in a private preference file decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in this class, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private InterstitialAd mInterstitialAd;
    /**
     * Both flags are read by the timer on each tick, and when either is true the tick only cancels
     * the timer, so setting one stops counting within about 100 ms. isCanceled also marks that the
     * screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, and the continue button
     * restarts from here. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced, not reused, on each continue press, and the old one is cancelled first so two
     * timers never update the views together.
     */
    private CountDownTimer countDownTimer;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Default preferences holding the voice (voz) and whistle (pito) switches, both treated as on
     * when the key is absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Private file for subscription flags, separate from the default preferences that hold the
     * sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * Absent keys read as false, so a device with no stored purchase is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise data is fixed for this screen, and the same strings feed the title and the
        // detail screen extras.
        ejercicioName = getResources().getString(R.string.man_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_5);
        ejercicioGif = "man_m7_5.gif";
        ejercicioVideo = "KkApch9gRe4";
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_04);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. On an IOException the view is left
        // without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener below.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalúrl = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details pauses the countdown through isPaused. It does not restart when
                // the user comes back, because only the continue button restarts it.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity27.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalúrl);
                startActivity(intent);
            }
        });

        ImageView toolImage = (ImageView) findViewById(R.id.ejer27);
        toolImage.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer span (duration * 1000) and the progress divisor
        // (duration * 10) both derive from it.
        duration = Integer.parseInt("35");

        ImageView buttonInfoReps = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoReps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the giant-set info pauses the countdown the same way as the other
                // overlays.
                isPaused = true;
                new DialogInfoGiantSet(MainActivity27.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here: when set, the banner is hidden, and
        // otherwise an ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView startPauseButton = (ImageView) findViewById(R.id.continuar);
        startPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue clears both flags before building the new timer, since a timer started
                // while either was set would cancel on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value. For example, pausing with 20 s left gives
                // timeRemaining near 20000 and a new 20-second timer.
                long timeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto a scale for a 35 s exercise: 35000 / 350 =
                            // 100 and 17500 / 350 = 50, with integer division rounding down.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            // Stored only on live ticks, so a pause keeps the value from the tick
                            // before it.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //hablar cuando se da a comenzar
                Boolean switchPref = sharedPref.getBoolean("voz", true);
                if (switchPref) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }

        });


        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //hablar cuando se da a pausa
                Boolean switchPref = sharedPref.getBoolean("voz", true);
                if (switchPref) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value for continue.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops this timer before the screen is replaced by the pause
                // screen.
                isPaused = true;
                isCanceled = true;

                //hablar al darle a anterior
                Boolean switchPref = sharedPref.getBoolean("voz", true);
                if (switchPref) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak2 = ejercicioName;
                    ttsManager.initQueue(toSpeak + toSpeak2);
                }

                // Goes to the matching pause screen with no transition animation and finishes this
                // one, so back does not return here.
                Intent i = new Intent(MainActivity27.this, Pause_27.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skipButton = (ImageView) findViewById(R.id.right);
        // This exercise offers no forward step, so the skip control is hidden.
        skipButton.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instance is not kept, and the countdown is paused while the confirm dialog
                // is up.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other actions that cover the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //iniciar el voice
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the direction in which the bar fills.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the click listeners are registered but before any click can run, so the
        // listeners always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For 35 seconds this gives 35000 ms, and casting before multiplying keeps the product in
        // long.
        long timeInMillis = (long) (duration) * 1000;


        // The first timer matches the one continue builds, except that it starts from the full
        // duration. Its text shows whole seconds, so 34999 ms reads 34.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Counting starts as soon as the screen is created, without waiting for a continue press.
        countDownTimer.start();

        // The interstitial is shown only when leaving through the close dialog. Closing it loads
        // the next one so an ad is ready again.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Only the animation restarts here, and a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirm dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-leave dialog entirely in its constructor. The close and
     * continue buttons just dismiss it, leaving the countdown paused until the continue control on
     * the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the routine list and stops the timer through isCanceled. This
                    // activity itself is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                    // As with the banner, the monthly flag alone decides, and without it the
                    // interstitial is shown before leaving.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero. It clears the bar, shows the end text, stops the
     * GIF, and plays the whistle and the spoken end cue when their switches allow.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        //Play stop sound
        Boolean switchPref = sharedPref.getBoolean("pito", true);
        if (switchPref) {
            SoundPool.playWhistle(getApplicationContext());
        }

        switchPref = sharedPref.getBoolean("voz", true);
        if (switchPref) {
            String toSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(toSpeak);
        }
    }

    /**
     * Loads a fresh interstitial. It is called once at creation and again each time an ad is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is not set, and its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load an ad into the AdMob banner view
        mBottomBanner.loadAd(adRequest);

        //Set ad lifecycle listeners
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
        // Banner resume and pause follow the activity so the ad view stops its work while the
        // screen is not in front.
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
        // Cancels whichever timer is current so no tick touches the views after destruction.
        // onCreate always assigns countDownTimer, so it is not null here.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
