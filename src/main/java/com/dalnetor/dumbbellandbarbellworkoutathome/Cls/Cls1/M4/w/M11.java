/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down a fixed 40 seconds with a number and a progress bar, then moves on to the next
 * screen. The pause, resume, previous, next, info, share and close controls work through the
 * shared isPaused and isCanceled flags. The running timer checks these flags on every tick and
 * stops itself, while timeRemaining carries the count into a resume. Spoken cues and a whistle
 * depend on the "voz" and "pito" default preferences. Banner and interstitial ads show unless a
 * stored subscription flag is set, and onStop and onStart pause and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Passed to every ad request built here, both for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Interstitial
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by every pause-like action and cleared only by the continue button; onTick cancels its
     * own timer while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that a timer still ticking stops instead of updating
     * views or finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each tick that runs while not paused, and used as the length
     * of the timer the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private TextView textView;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private named file (mode 0). The voice and whistle settings
     * live in the default preferences held by sharedPref, which is a separate store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the value synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    String titulo;
    String desc;
    String gif;
    String video;
    String nextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // About image and title
        titulo = getResources().getString(R.string.z39);
        desc = getResources().getString(R.string.Desc_z39);
        gif = "z39.gif";
        video = "GzjEFH4ioqY";
        nextTitle = getResources().getString(R.string.z45);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);
        TextView textview1 = findViewById(R.id.titulo);
        textview1.setText(titulo);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset name in gif is read whole into memory for the GIF view. If the file can't
            // be opened, the exception is swallowed and the view stays empty while the rest of the
            // screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local final copies are captured by the anonymous listener below, so the detail screen
        // receives the values as they are at this point.
        final String ejercicioName = titulo;
        final String ejercicioDesc = desc;
        final String ejercicioGif = gif;
        final String ejercicioVideo = video;
        ImageView detailInfo = findViewById(R.id.ejer11);
        detailInfo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutdatails = findViewById(R.id.info);
        linearLayoutdatails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa
                gifImageView.stopAnimation();
                // Setting the flag makes the next tick cancel the timer, so the countdown doesn't
                // run while the detail screen is in front; it resumes only through the continue
                // button.
                isPaused = true;

                // New Intent with details
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                M11.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M11.this);


        // Duración del ejercicio en segundos
        int m = (Integer.parseInt("40"));
        duration = m;



        // Botón info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa
                gifImageView.stopAnimation();
                isPaused = true;
                // Activity
                new DC1ActM4(M11.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Gone ads for susbcription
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

        // Botón continuar
        ImageView continuar_Boton = findViewById(R.id.continuar);
        continuar_Boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Refresh canvas
                gifImageView.startAnimation();
                // Continuar
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer, so two timers never tick at once and write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // Inicia el temporizador
                CountDownTimer timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39 999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40 000 ms gives 100 and 20
                            // 000 ms gives 50; the bar therefore falls from 100 to 0 over the
                            // exercise.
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

                timer.start();
                countDownTimer = timer;

                // Voice cues default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {

                    String preparate = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(preparate);
                }
            }
        });

        // Botón pausa
        ImageView pausa_Boton = findViewById(R.id.pausa);
        pausa_Boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Refresh canvas
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String preparate = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(preparate);
                }
                // Pausa
                isPaused = true;

            }
        });

        // Botón prev
        ImageView left_Boton = findViewById(R.id.left);
        left_Boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausa
                isPaused = true;
                // Both flags are set before finish(), so a tick that arrives late cancels rather
                // than touching the views or calling onCountdownFinish.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    // The cue is the localized prefix joined directly to the title, with no
                    // separator added here.
                    String preparate = getResources().getString(R.string.pausa) + titulo;
                    ttsManager.initQueue(preparate);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition. finish()
                // removes this screen, so Back won't return to a stopped exercise.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón next
        ImageView right_Boton = findViewById(R.id.right);
        right_Boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausa
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String preparate = getResources().getString(R.string.pausa) + nextTitle;
                    ttsManager.initQueue(preparate);
                }

                // Skipping forward goes to the same screen the countdown reaches on its own when
                // it finishes.
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Imagen x close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity
                new DialogCerrarRutina(M11.this);
                // Pausa
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa
                gifImageView.stopAnimation();
                isPaused = true;
                // Share App link
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite end as its progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initializing TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el temporizador
        CountDownTimer timer = new CountDownTimer(duration * 1000, 100) {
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
        timer.start();
        countDownTimer = timer;

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Registers a listener that loads a fresh ad each time one is closed, so a later show()
        // has one ready.
        mInterstitialAd.isLoaded();

        // Last, set listeners on the Interstitial Ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Prepare the Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start after onCreate the flag is false, so only the GIF animation restarts.
        // After an interrupted countdown, the continue button's click handler rebuilds the timer
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it opens the same close dialog as the X button and pauses
        // the countdown.
        new DialogCerrarRutina(M11.this);
        // Pausa
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It resets the bar, plays the whistle and voice cue when
     * their settings allow (both default to on), and then replaces this screen with the next one.
     */
    private void onCountdownFinish() {
        // Set the progress of the progress bar to 0
        progressBar.setProgress(0);
        // Handle the countdown finish here
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String preparate = getResources().getString(R.string.pausa) + nextTitle ;
            ttsManager.initQueue(preparate);
        }

        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner is loaded once from onCreate, and only for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner view is looked up in onCreate; these checks forward lifecycle events to it
        // only when it exists.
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
     * Builds and shows a close-confirmation dialog from its constructor. Closing the dialog with X
     * or Continuar only dismisses it, so the countdown stays paused until the screen's continue
     * button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or an outside tap dismisses the dialog, which has the same
            // effect as Continuar.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Botón cerrar x
            ImageView buttonCancel = dialog.findViewById(R.id.buttonCerrar);
            // Botón salir
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Botón continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Click events
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();}});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // New Intent
                    M11.this.startActivity(new Intent(getApplicationContext(), C1ActM4.class));

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown; the nested reads don't change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Nothing
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        // Interstitial ad
                        mInterstitialAd.show();
                    }

                    // Pausa
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each request carries the test-device id. The same method both prepares the first ad and
     * reloads after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
