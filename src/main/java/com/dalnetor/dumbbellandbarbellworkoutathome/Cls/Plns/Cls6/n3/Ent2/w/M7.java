/*
 * A single timed exercise screen within a workout sequence. It shows the exercise's animated GIF
 * from assets, counts down 45 seconds on a text label and progress bar, and speaks cues through
 * TTSManager. When the count ends it moves on to P8. The button listeners, the lifecycle methods
 * and both timer callbacks share isPaused, isCanceled, timeRemaining and mCountDownTimer. Pausing
 * only sets a flag, and the running timer cancels itself on its next tick. Continuing builds a new
 * timer from timeRemaining. A banner and an interstitial ad are loaded unless the monthly
 * subscription flag is stored in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds at most one live countdown at a time, because continue cancels the previous timer before
 * creating a new one.
 */
public class M7 extends AppCompatActivity {
    /**
     * Values set in onCreate. ejercicioNext is only spoken before moving forward, and ejercicioGif
     * names an asset file.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It is used as duration * 1000 for the timer's milliseconds and
     * as duration * 10 for the progress divisor.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * While either flag is true, each timer tick cancels its own timer instead of updating the UI.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value. If
     * continue runs before any such tick, the new timer starts from 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer mCountDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags are kept here, separate from the default preferences that hold the "voz"
     * and "pito" options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();
    }
    /**
     * Returns false when the product key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown; the timer stays stopped until continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno2 dialog = new DialogInfoClases6Nivel3Entreno2(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF bytes are read from assets in full and handed to the view. On IOException
            // the view is left without an animation and the screen carries on.
            InputStream gifDB = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifDB);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies, so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView tools7 = findViewById(R.id.ejer7);
        tools7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Reuses the same variable to hide tool icons 11 to 15 on this screen.
        tools7 =  findViewById(R.id.ejer11);
        tools7.setVisibility(View.GONE);
        tools7 =  findViewById(R.id.ejer12);
        tools7.setVisibility(View.GONE);
        tools7 =  findViewById(R.id.ejer13);
        tools7.setVisibility(View.GONE);
        tools7 =  findViewById(R.id.ejer14);
        tools7.setVisibility(View.GONE);
        tools7 =  findViewById(R.id.ejer15);
        tools7.setVisibility(View.GONE);

        // The default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        //ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true, and the inner checks on the other
        // keys leave it hidden either way. Only when the monthly key is false is the banner
        // loaded.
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

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown. Cancelling the old timer first keeps two timers from
                // ticking together and calling onCountdownFinish twice.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the milliseconds left divided by duration * 10. With 45
                            // seconds the divisor is 450, so 45,000 ms gives 100 and 22,500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect here, at most one 100 ms interval
                            // after the flag is set.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                mCountDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String ent = "" + getResources().getString(R.string.sn_weiter);
                    String responseQu = ent;
                    // ttsManager is already built when this runs, because it is created later in
                    // onCreate, before any click can be handled.
                    ttsManager.initQueue(responseQu);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ent = "" + getResources().getString(R.string.sn_pause);
                    String responseQu = ent;
                    ttsManager.initQueue(responseQu);
                }
                isPaused = true;
            }
        });

        final ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer. The flags also stop
                // onStop from scheduling a resume for this finishing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ent = "" + getResources().getString(R.string.pausa);
                    ent += ejercicioName;
                    String responseQu = ent;
                    ttsManager.initQueue(responseQu);
                }
                Intent main_v = new Intent(M7.this, P7.class);
                startActivity(main_v);
                // Zero animation values make the swap to the previous exercise screen instant;
                // finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it announces and opens the next exercise, P8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ent = "" + getResources().getString(R.string.pausa);
                    ent += ejercicioNext;
                    String responseQu = ent;
                    ttsManager.initQueue(responseQu);
                }
                Intent main_v = new Intent(M7.this, P8.class);
                startActivity(main_v);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it; the countdown is paused while it is open.
                final M7.DialogCerrarRutina cerrarRutina = new M7.DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, because the chooser takes the foreground.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // The first countdown runs 45,000 ms with 100 ms ticks and starts at once when the screen
        // is created.
        mCountDownTimer = new CountDownTimer(duration * 1000, 100) {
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
                onCountdownFinish();
            }
        };
        mCountDownTimer.start();
        //ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When returning from another screen, a countdown interrupted by onStop resumes by
        // simulating the continue click. That click restarts the GIF and a timer from
        // timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is only recorded when the timer was actually running, so a pause made by the
        // user survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            mCountDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog; the constructor builds it and shows it at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The view with id buttonSalir leaves the routine, and the one with id buttonContinuar
            // only closes the dialog.
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities before the plan screen is
                    // started. The interstitial is shown only when the monthly key is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled, so any tick that still arrives stops the
                    // timer instead of advancing.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown meanwhile.
        final M7.DialogCerrarRutina cerrarRutina = new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs out. It zeroes the bar, plays the whistle if "pito" is on, speaks
     * the next exercise's name if "voz" is on, and then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ent = "" + getResources().getString(R.string.pausa);
            ent += ejercicioNext;
            String responseQu = ent;
            ttsManager.initQueue(responseQu);
        }

        Intent main_v = new Intent(M7.this, P8.class);
        // finish afterwards keeps back navigation from returning to a completed exercise.
        startActivity(main_v);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner's state has no effect on the rest of the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner may be null if no layout view matched; each lifecycle forwarder checks for
        // that.
        if (mBottomBanner != null) { mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy();
        }
    }

    /**
     * Used for the first load and again after each close, through the listener set in onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
