/*
 * Runs one timed exercise of a workout sequence: it shows the exercise's animated GIF, a 35-second
 * countdown with a progress bar, spoken cues and bottom-banner and interstitial ads. The countdown
 * timer writes the time left into timeRemaining on every tick, and it stops itself on any tick
 * where isPaused or isCanceled is set. The pause and info buttons and the dialogs only set those
 * flags. The resume button and onStart build a new timer from timeRemaining. When the countdown
 * ends, or on the skip arrows, the screen speaks a cue, opens a rest screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds all timer, UI and ad state for a single exercise screen; nothing here is static except the
 * two constants.
 */
public class MainActivity3 extends AppCompatActivity {
    /**
     * Created in onCreate only after the click listeners are registered, so a listener that speaks
     * depends on onCreate having finished first.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Both flags are read by every onTick; isPaused marks a temporary stop, while isCanceled marks
     * that the screen is leaving for another activity.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left on the countdown, copied from the latest tick and used as the length
     * of the timer that the resume button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it exactly once
     * after the screen becomes visible again.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags; the voice
     * and whistle settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Registered on every ad request below as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Fixed per-exercise data set in onCreate: a string resource for the name, the description and
     * the next exercise, an asset file name for the GIF and an id that is passed on as the video
     * extra.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);
        // Fills the header image with this workout's fixed artwork.
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The asset is read fully into a byte array because GifImageView takes raw bytes; if the
        // open fails, the animation is simply never started.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies that the info click listener captures, taken after the fields have
        // been assigned.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEjer3 = (ImageView) findViewById(R.id.ejer3);
        imageEjer3.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen stops the animation and sets isPaused, so the countdown halts
        // on its next tick. Because isPaused is already true, onStop will not set resumeOnStart,
        // and the user must press resume after coming back.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's "voz" (spoken cues) and "pito" (whistle) switches,
        // both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length in seconds; every later timing value is derived from it.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno7(MainActivity3.this);
            }
        });
        //BANNERS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch: when it is true the banner is hidden, and the
        // nested checks set the same GONE visibility again. When it is false, a banner ad is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // is subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // is subscribed
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // is subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // not subscribed
            setUpBottomBanner();
        }

        // Resume cancels any old timer before building a new one, so two timers never tick at
        // once. The new timer starts from timeRemaining, so 20400 ms left restarts a 20.4-second
        // countdown.
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart countdown with remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The same tick logic as the main timer. The divisor uses the full duration, so a
                // resumed bar continues from where it stopped instead of starting again at full.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel timer if activity is paused or canceled
                        } else {
                            // Update TextView with remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update ProgressBar with percentage of remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Countdown finished
                        onCountdownFinish();
                    }
                }.start();

                // Says the resume cue only when voice is enabled; ttsManager must already have
                // been created.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }

            }
        });

        // Pause only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the last stored value for resume.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
                isPaused = true;
            }
        });


        // Going back to the previous item: it cancels the countdown through both flags and speaks
        // the pause word followed by this exercise's name. It then opens Pause_3 without a
        // transition animation and finishes this screen.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String frase = ejercicioName;
                    ttsManager.initQueue(pausa + frase);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skipping forward mirrors the back arrow but announces the next exercise and opens
        // Pause_4, the same screen that a finished countdown opens.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String frase = ejercicioNext;
                    ttsManager.initQueue(pausa + frase);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the exit dialog and halts the countdown. Choosing to continue in the dialog only
        // dismisses it, so the timer stays stopped until resume is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers the store link as plain text through the system chooser.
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


        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees so that it drains from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The full span in milliseconds: 35 s gives 35000 ms. Each tick sets progress to millis /
        // (duration * 10). With 35000 ms left that is 35000 / 350 = 100, and with 17500 ms left it
        // is 50, so the value falls from 100 towards 0.
        int countDownInterval = 1000 * duration; // Total countdown time in milliseconds
        // Start timer
        countDownTimer = new CountDownTimer(countDownInterval, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancel timer if activity is paused or canceled
                } else {
                    // Update TextView with remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update ProgressBar with percentage of remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Countdown finished
                onCountdownFinish();
            }
        };
        // Starts counting right away; the first tick can arrive before any user input.
        countDownTimer.start();

        // Create the InterstitialAd object
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        String id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(id);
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
     * Runs on the first start too, but resumeOnStart is false then, so only a return after onStop
     * restarts the timer. That restart happens through the resume button's own click handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for automatic resume. A timer the user paused stays
     * paused when the app comes back to the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back button does not leave the screen; it shows the same exit dialog as the close button
     * and pauses.
     */
    @Override
    public void onBackPressed() {
        // Override the default back button behavior
        // Display a prompt dialog
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish. It empties the bar, plays the whistle and speaks the
     * next exercise when those settings are on. It then moves to the Pause_4 rest screen and
     * finishes this one.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Texto
            String pausa = getResources().getString(R.string.pausa);
            String frase = ejercicioNext;
            ttsManager.initQueue(pausa + frase);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a single banner request. The listener callbacks are empty, so loading and closing have
     * no effect on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * onResume, onPause and onDestroy pass the lifecycle on to the banner view; the null check
     * covers a call before onCreate has assigned it.
     */
    @Override
    public void onResume() {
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
     * Each call builds a new request, so the interstitial loads again both at startup and after
     * every close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the dialog straight away; the object itself is not kept by the
     * callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or the back key just closes the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the workout's overview screen and shows the interstitial only when the
            // monthly flag is false. It sets isCanceled so that no tick can resume the countdown,
            // then closes the dialog and this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // is subscribed
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // is subscribed
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // is subscribed
                            }
                        }
                    } else {
                        // not subscribed
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses; resuming the countdown is left to the resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
