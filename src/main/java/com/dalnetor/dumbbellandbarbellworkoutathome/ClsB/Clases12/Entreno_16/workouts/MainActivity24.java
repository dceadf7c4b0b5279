/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an image and an
 * animated GIF read from the app assets, and counts down 35 seconds with a numeric label and a
 * progress bar. Every button that interrupts or leaves the screen sets pause flags that the
 * countdown reads on each tick, and the continue button rebuilds the countdown from the time left.
 * Spoken cues go through TTSManager and a whistle through SoundPool when the default preferences
 * allow them. Banner and interstitial ads are loaded unless a monthly subscription flag is stored
 * in a private preference file, and the exit dialog leads to Clase12ActivityEntreno16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    /**
     * These four values describe the single exercise shown here; they are set once in onCreate and
     * forwarded to the detail screen, and the name is also spoken when leaving for the pause
     * screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; the timers turn it into milliseconds and also use it as
     * the divisor that yields the progress percentage.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Every timer built here reads isPaused and isCanceled in onTick and cancels itself when
     * either is set, so a pause takes effect on the next tick, within one 100 ms interval, rather
     * than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts a new timer from
     * this value, which is how a pause resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;

    /**
     * A private store kept apart from the default preferences that hold the "voz" and "pito"
     * switches; only subscription flags are read and written through it.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Yields false for any item never saved, so a device with no stored purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        // An asset path, opened through getAssets below and also passed to the detail screen.
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView Titulo = this.findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //IMG
        ImageView I = this.findViewById(R.id.image);
        I.setImageResource(R.drawable.clases_b_09);//Imagen

        gifImageView = this.findViewById(R.id.gifImageView);//GIF
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; an
            // IOException is swallowed, leaving the view without animation while the countdown
            // still runs.
            inputStream = getAssets().open(ejercicioGif);//GIF
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown through the flag; nothing here restarts it on
        // return, so the user resumes with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                MainActivity24.this.isPaused = true;
                MainActivity24 activity = MainActivity24.this;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);//enviar datos ke mostrara el Activity
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                MainActivity24.this.startActivity(intent);
            }
        });

        ImageView ejer = this.findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes 35000 ms for the first timer and a progress divisor of 350.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                MainActivity24.this.isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden, and the
        // inner checks of the biyearly and yearly flags hide it again; when it is false, including
        // when nothing was saved, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView startButton = this.findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old timer is canceled before a new one is built so that two timers never
                // update the same views; the new one counts down from timeRemaining rather than
                // from the full duration.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duration = timeRemaining;
                long interval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long secondsUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsUntilFinished));

                            // Progress is the percentage of time left: the divisor is duration
                            // times 10 ms, so with 35 s it is 350, and 35000 ms gives 100, 17500
                            // gives 50, 349 gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity24.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Updated only on unpaused ticks, so the value kept at a pause matches
                            // the last number shown.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so speech stays on until the setting is saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String miePausiert = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(miePausiert);
                }
                // The running timer sees this flag on its next tick and cancels itself, leaving
                // timeRemaining at the last shown value for the continue button.
                isPaused = true;
            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity24.this.isPaused = true;
                // isCanceled is set as well so the timer stops; this screen is then replaced by
                // Pause_24 with no transition animation and finished, so going back does not
                // return here.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String miePausiert = getResources().getString(R.string.pausa);
                    final String Mame = ejercicioName;
                    ttsManager.initQueue(miePausiert + Mame);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                MainActivity24.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity24.this.finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        // The forward arrow is hidden, so leaving the screen happens through the left arrow or the
        // close dialog.
        right.setVisibility(View.GONE);

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity24 activity = MainActivity24.this;
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                MainActivity24.this.isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                MainActivity24.this.isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A plain-text send intent goes through the system chooser; the countdown is
                // paused first because another app comes to the front.
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar, fed with a falling percentage, shrinks toward the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts; the button handlers above reach it only when
        // clicked, which is after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local in milliseconds shadows the field in seconds: 35 becomes 35000. The timer
        // starts right away, so the countdown runs as soon as the screen opens.
        long duration = this.duration * 1000;
        long interval = 100;
        // Same tick logic as the timer built by the continue button, starting from the full
        // duration.
        countDownTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));

                    int progress = (int) (millisUntilFinished / (MainActivity24.this.duration * 10));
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

        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial loads in the background now so it can be shown at exit; onAdClosed
        // requests another so that a later show finds a loaded ad.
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

    /**
     * The GIF follows visibility: it restarts whenever the screen comes back, even though the
     * countdown may still be paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        MainActivity24.this.isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero; it clears the bar, replaces the number with the end
     * text and stops the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // "pito" defaults to true like "voz", so the whistle plays until the setting is saved as
        // false.
        boolean isPitoOn = sharedPref.getBoolean("pito", true);
        if(isPitoOn){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String ende = getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }
    }

    /**
     * Each call builds a fresh request marked with DEVICE_ID and starts loading into the same
     * interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading starts before the listener is attached; both callbacks are empty, so loading
        // results have no effect here.
        mBottomBanner.loadAd(request);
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
        // The banner is resumed and paused with the activity even when it was hidden and never
        // loaded.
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
        // Canceling the current timer keeps any further tick or onFinish from touching views or
        // TTS after destruction; countDownTimer is always assigned in onCreate.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOG
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows a title-less dialog with a transparent background; callers
         * create it only for this effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap closes it like the continue button, and the
            // countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase12ActivityEntreno16 and shows the interstitial only when
                    // the monthly flag is false; isCanceled stops the timer before this screen
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                    //Ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        //Show admob ad
                        mInterstitialAd.show();
                    }
                    //Ads
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not restart the countdown; the screen's continue
                    // button does that.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //DIALOG
}
