/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, then counts down 35 seconds with a numeric label and a progress bar. The start,
 * pause, info, share and close buttons share the isPaused and isCanceled flags and the
 * timeRemaining field. Each timer tick reads the flags and cancels itself once either is set, so a
 * stop takes effect on the next tick. Resuming builds a new timer from the saved timeRemaining.
 * Voice prompts and the end whistle depend on the default preferences "voz" and "pito". Banner and
 * interstitial ads depend on subscription flags read from the "MyPrfDB" preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or covers the exercise; the running timer cancels itself on
     * its next tick when this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good; like isPaused it stops the timer, but only the start
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, copied from each tick; the start button uses it as the length of
     * the resumed countdown.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Also scales the progress bar; see the progress formula in onTick.
     */
    private int duration; // duration in seconds

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the subscription flags live in this file, separate from the
        // default preferences used for "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        // Defaults to false, so an id that was never stored reads as not subscribed and ads are
        // shown.
        boolean result = getPreferenceObject().getBoolean(subscribeItemId, false);
        return result;
    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit() writes synchronously, so a following read in this activity sees the new value.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These four values feed the title view, the GIF loader and the extras sent to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Carga la imagen al ImageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Encuentra el componente GifImageView en el layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Carga el GIF desde el directorio assets
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the screen simply has no animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous click listener below capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Stops the countdown on its next tick; the user resumes it with the start button
                // when coming back.
                isPaused = true;
                Intent intent1 = new Intent(MainActivity24.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", description);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        ImageView imagen24 = (ImageView) findViewById(R.id.ejer24);
        imagen24.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; converted to 35000 ms further down for the first timer.
        duration = Integer.parseInt("35");

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog shows itself from its constructor, so no reference is kept.
                new DialogInfoClase9Entreno2(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks only hide it again. Otherwise an ad request is made.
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

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path: clears both flags before the new timer starts, otherwise its first
                // tick would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                long initialDuration = timeRemaining;

                // Create the countdown timer with the remaining duration
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress is the share of the time still left, from 100 down to
                            // 0; with duration 35 the divisor is 350, so 35000 ms gives 100 and
                            // 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPlayText2 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(ttsPlayText2);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPlayText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPlayText2);
                }
                // The flag is set after the voice prompt; the timer stops on its next tick and
                // timeRemaining keeps the last value it saved.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well because this activity is finished right below.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausaText + nombre);
                }
                Intent intentCuatro = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intentCuatro);
                // Passing zero for both animations makes the switch to the pause screen instant.
                MainActivity24.this.overridePendingTransition(0, 0);
                MainActivity24.this.finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so the back arrow is the only exercise navigation on this
        // screen.
        right.setVisibility(View.GONE);


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain from the opposite side as the progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // init(this) must run before any initQueue call made by the handlers above.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long durationMillis = duration * 1000;

        // Create the countdown timer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Initialize interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; the ad is only shown from the exit dialog, and only when the monthly flag is
        // false.
        requestNewInterstitial();
    }

    // This method is called when the countdown finishes
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsPlayText2 = getResources().getString(R.string.end);
            ttsManager.initQueue(ttsPlayText2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; onStop halts it while
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Both ad types use the same request shape, built with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest ad = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ad);
        // The listener overrides onAdClosed and onAdLoaded with empty bodies, so banner events
        // trigger no further code here.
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
        // The banner is checked for null because these lifecycle methods can run for a screen
        // whose layout lookup failed.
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
        // Cancels the timer so no tick or finish callback touches views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation from its constructor. The close and continue buttons
     * only dismiss it, leaving the timer stopped until the start button is pressed. The exit
     * button leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it with the timer
            // still stopped.
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the dialog layout show instead
            // of the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen and finishes this activity. isCanceled below
                    // stops this activity's timer.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));

                    // The result of the nested calls is not used; only a false monthly flag leads
                    // to the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown after the new activity has been started and before this one
                        // finishes.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() closes this exercise screen, so returning from the routine screen
                    // does not come back here.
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
}
