/*
 * Runs one timed exercise step in a workout sequence: it shows the step's title and an animated
 * GIF loaded from assets, then counts down 40 seconds on a text label and a progress bar before
 * opening the next step. A single CountDownTimer, rebuilt whenever playback resumes, shares the
 * isPaused, isCanceled and timeRemaining fields with the click handlers and lifecycle callbacks.
 * Pausing only sets a flag, and the next tick cancels the timer itself. Resuming starts a fresh
 * timer from the last recorded remaining time. Voice prompts, a whistle, banner and interstitial
 * ads, and an exit dialog are driven by stored preferences and subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single step. Its neighbours are the activity M1 (back arrow) and M2 (forward arrow
 * or timer end), and the exit dialog returns to C1ActM1.
 */
public class P2 extends AppCompatActivity {

    /**
     * Step texts read from string resources in onCreate. ejercicio0Name is spoken when moving
     * back, and ejercicioName when moving forward or when the timer ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Interstitial created in onCreate and reloaded after each close. It is only shown from the
     * exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds subscription flags. It is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context, so every
     * activity sees the same data.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag. The result is false when the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns only after the file is
     * stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Step length in seconds. It also scales the progress value: millis / (duration * 10) maps the
     * full time to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Default app preferences. The keys "pito" and "voz" switch the whistle and the voice prompts,
     * and both default to true.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The flags start cleared so that the first timer created below runs immediately.
        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory. If the asset can't be opened or read, the IOException
        // is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView setFoto = (ImageView) findViewById(R.id.ejer2);
        setFoto.setImageResource(R.drawable.ic_ejercicios);
        setFoto.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView fotoPrev = (ImageView) findViewById(R.id.image);
        fotoPrev.setImageResource(R.drawable.clases_01);
        // Final copies let the anonymous click listener below capture the current values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout botonInfo = (LinearLayout) findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true, whatever the inner checks find. In
        // every other case the banner ad is requested.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so the step always lasts 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side while the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is initialised before any click handler or timer callback can queue
        // speech.
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms. The int product can't overflow for such small durations.
        long millisInFuture = (duration * 1000);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM1(P2.this);
            }
        });
        // Ticks every 100 ms. Each tick either updates the display or, once paused or canceled,
        // stops this timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 20000 ms left, 20000 / (40 * 10) = 50, which is half of the 100
                    // reached at the start.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored so that the continue button can rebuild the timer from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never calls cancel directly. The running timer cancels itself here
                    // on the first tick after a flag is set, so up to 100 ms can pass after the
                    // click.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // End of the step: an optional whistle, then the step name spoken, then on to M2.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String inicia = ejercicioName;
                    ttsManager.initQueue(inicia);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P2.this, M2.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its task
                // affinity, so back navigation can't return into the finished sequence.
                finishAffinity();
            }
        };
        countDownTimer.start();
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown inside its constructor, and the timer is paused
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonComparte = (ImageView) findViewById(R.id.buttonShare);
        buttonComparte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only text is shared, through the system chooser. The timer is paused first so
                // the countdown doesn't run while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Continue button, also clicked from onStart. It speaks the resume prompt, restarts the
        // GIF and clears both flags.
        ImageView playPausa = (ImageView) findViewById(R.id.continuar);
        playPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String n = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(n);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never write to the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, the value set by the last tick that ran
                // while not paused. Its tick and finish logic match the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String e = ejercicioName;
                            ttsManager.initQueue(e);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(P2.this, M2.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        // Pause only sets the flag and stops the GIF. The running timer stops on its next tick,
        // and timeRemaining keeps the last shown value.
        ImageView playPaus = (ImageView) findViewById(R.id.pausa);
        playPaus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String n = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(n);
                }
            }
        });
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick, even
                // after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String n = ejercicio0Name;
                    ttsManager.initQueue(n);
                }
                Intent anterior = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P2.this, M1.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to M2, the same target used
                // when the timer ends, but with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String n = ejercicioName;
                    ttsManager.initQueue(n);
                }
                Intent adelante = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P2.this, M2.class);
                startActivity(adelante);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Built with the application context, so the ad isn't tied to this activity's window.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after every close keeps an ad ready the next time the exit dialog is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * A timer that was running when the activity stopped is resumed here by a simulated continue
     * click, which also plays the resume voice prompt.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actively running is marked for resume. A step the user had paused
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
        // The system back action opens the exit dialog instead of leaving, and pauses the step the
        // same way as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog offers three choices: the close icon and the continue button only dismiss it, and
     * the timer stays paused until the continue button on the screen is pressed. The exit button
     * leaves for C1ActM1.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set, so the timer that was already paused stays stopped, and
                    // this activity is then finished.
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks for the other plans have empty bodies and change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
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
            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * State shared by the timers, the click handlers and onStart/onStop. isPaused halts ticking,
     * and isCanceled marks that the step is being left.
     */
    private boolean isPaused;
    private boolean isCanceled;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * tick of the first timer.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Requests a banner ad and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Banner lifecycle calls mirror the activity's own lifecycle. The null checks matter only if
     * onCreate failed before finding the view.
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
     * Builds a fresh request with the test device and starts loading. Calls come from onCreate and
     * from the listener after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
