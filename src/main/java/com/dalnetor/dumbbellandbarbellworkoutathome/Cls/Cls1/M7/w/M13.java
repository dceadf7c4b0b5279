/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 40 seconds with a progress bar and a seconds label. When the
 * countdown ends it plays a whistle and/or a spoken cue and opens P14. The pause, continue, back,
 * next and close controls coordinate with the timer through the shared isPaused, isCanceled and
 * timeRemaining fields, which every tick reads and writes. Subscription flags in the "MyPrfDB"
 * preferences decide whether the bottom banner loads and whether an interstitial appears on
 * quitting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Texts and asset names for this step; ejercicioGif is an asset file name, and ejercicioNext
     * is the label spoken before moving on to P14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    /**
     * The default app preferences, not PREF_FILE; they are read for the "voz" spoken-cue and
     * "pito" whistle toggles, and both are treated as on when unset.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds. It sets the starting milliseconds and the divisor that maps
     * remaining time to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While either flag is true, the next tick cancels the running timer instead of updating the
     * screen, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the continue button restarts counting from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live countdown was interrupted, so that onStart resumes it by
     * simulating a tap on continue.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Subscription flags live in the separate "MyPrfDB" file, opened in private mode (0) through
     * the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An identifier that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strIdentifer) {
        return getPreferenceObject().getBoolean(strIdentifer, false);
    }

    public void saveSubscribeItemValueToPref(String identifer, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(identifer, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";
        ejercicioNext = getResources().getString(R.string.z50);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory before starting it. If the asset cannot be opened,
        // nothing animates but setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // intent
        final String titu = ejercicioName;
        // Final copies let the anonymous listener below capture the values it puts into the detail
        // intent.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer13);
        img.setImageResource(R.drawable.ic_tool_8);

        // Opens the detail screen with the title, description, GIF and video extras. Because
        // isPaused is already true when onStop runs, the countdown is not auto-resumed on return;
        // the user must press continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed "40", giving a 40-second step and 40000 ms for the first timer.
        duration = Integer.parseInt("40");

        ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses the countdown and the animation before handing this activity to DC1ActM7.
                new DC1ActM7(M13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the inner checks find, and otherwise an ad is requested.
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

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining. Any previous timer is cancelled first so two timers never
        // drive the same views. For example, pausing at 23450 ms starts a new 23450 ms timer whose
        // label first reads 23.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                long tiempoRestante = timeRemaining;
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled tick cancels the timer and leaves timeRemaining at
                        // its last live value for the next resume.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 20000
                            // ms to 50 and 399 ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener el temporizador si se cancela o pausa
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate but before any click can be handled, so
                // it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising both flags makes the old timer cancel itself on its next tick. The cue
                // speaks the pausa text followed by this exercise's name, then P13 opens without a
                // transition animation and this screen finishes.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtp = getResources().getString(R.string.pausa);
                    String txtn = ejercicioName;
                    ttsManager.initQueue(txtp + txtn);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as back, but the cue names the next exercise and P14 opens.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtp = getResources().getString(R.string.pausa);
                    String txtn = ejercicioNext;
                    ttsManager.initQueue(txtp + txtn);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = M13.this;
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used further.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the step, then offers a plain-text link through the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");String shareApp= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";intent.putExtra(Intent.EXTRA_TEXT, shareApp);startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar so that falling progress drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The initial timer must be built after progressBar, textView and ttsManager exist,
        // because its ticks and onFinish use them. Here 40 × 1000 gives 40000 ms with a tick every
        // 100 ms.
        long tiempoRestante = duration * 1000;
        countDownTimer = new CountDownTimer(tiempoRestante, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el temporizador si se cancela o pausa
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Built on the application context. Each close triggers a new load so an ad is ready the
        // next time the user quits.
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
        // When onStop interrupted a live countdown, the simulated continue tap resumes from
        // timeRemaining and repeats the spoken cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown: it cancels the timer at once, marks the step paused
        // and remembers to resume. A step the user had already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        Context context = M13.this;
        // Replaces the default back action with the quit dialog and pauses the step meanwhile.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called when a timer runs out. It empties the bar, plays the whistle if "pito" is on, speaks
     * the pausa text plus the next name if "voz" is on, and moves to P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txtp = getResources().getString(R.string.pausa);
            String txtn = ejercicioNext;
            ttsManager.initQueue(txtp + txtn);
        }

        Intent i = new Intent(M13.this, P14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests are built with the fixed test-device id, and the listener callbacks take no
        // action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // When an ad is loaded and visible
            }

            @Override
            public void onAdClosed() {
                // When an ad is closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate even when hidden, so resume, pause and destroy reach
        // it whether or not an ad was loaded.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * A title-less dialog on a transparent window, so only the layout's own shape shows, and
         * it can be dismissed with the back key. Close and continue only dismiss it, so the step
         * stays paused until the on-screen continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quitting opens C1ActM7, shows the interstitial only when the monthly flag is
                    // false, and marks the step cancelled so any live timer stops on its next tick
                    // before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), C1ActM7.class);
                    startActivity(intent);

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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
