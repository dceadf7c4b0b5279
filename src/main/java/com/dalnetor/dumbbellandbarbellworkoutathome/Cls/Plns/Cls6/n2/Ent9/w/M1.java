/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and animated GIF,
 * counts down 40 seconds with a text readout and a progress bar, and at zero it whistles, speaks
 * the next exercise and replaces itself with P2. The countdown is steered by shared flags:
 * isPaused and isCanceled make the running timer cancel itself on its next tick, timeRemaining
 * keeps the last ticked value, and the continue button starts a new timer from it. onStop and
 * onStart use resumeOnStart to halt a running countdown while the screen is hidden and restart it
 * on return. Subscription flags in a private preference file decide whether ads load or show, and
 * voice and whistle cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the preference file that holds subscription flags. It is separate from the default
     * preferences read through sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Each call fetches the same named preferences again
        // rather than caching them.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as unsubscribed and ads are
     * set up.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously on the calling thread, so the flag is on disk before this
        // method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default app preferences. "voz" turns spoken cues on or off and "pito" turns the whistle on
     * or off, and both default to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    private int duration;

    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. The continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it. A countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so rotation never recreates the activity and resets
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting only the flag stops the countdown. The running timer sees it and cancels
                // itself on its next tick.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno9 dialogAppRateClass = new DialogInfoClases6Nivel2Entreno9(M1.this);
            }
        });

        // These fields describe the exercise on this screen. ejercicioNext is the name spoken when
        // moving on to the following screen.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);


        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF stays empty if the asset can't be read
        }

        // Final copies are needed so the click listener below can capture them. They fix the
        // values sent to the detail screen as the values at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The exercise length is in seconds. With 40, the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden, and the
        // nested checks only set the same GONE again. When it is false, a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(AdView.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(AdView.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags is what lets the new timer's ticks update the UI. It also
                // undoes the cancel set by the left arrow.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining = M1.this.timeRemaining;

                // Pausing only sets a flag, and the running timer cancels itself on its next tick,
                // within 100 ms. Resuming cancels the old timer and starts a fresh one from the
                // last remaining time that a tick saved.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer ticks every 100 ms. If this runs before any tick has saved a value,
                // timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining milliseconds divided by duration times 10.
                            // With duration 40, 40000 ms gives 100 and 20000 ms gives 50, so the
                            // bar drains from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saving on every tick is what lets a later continue or onStart resume
                            // within 100 ms of where the countdown stopped.
                            M1.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                String next = getResources().getString(R.string.sn_weiter);
                if (sharedPref.getBoolean("voz", true)) {
                    // ttsManager is created later in onCreate, but it is always set before any
                    // click can reach this line.
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                String pause = getResources().getString(R.string.sn_pause);
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(pause);
                }
                // Unlike the left arrow, pause leaves isCanceled false, so onStop still treats the
                // countdown as paused by the user.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog builds it and shows it. Setting isCanceled also stops
                // onStop from scheduling a resume while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so this screen's timer stops ticking once P2 takes over. This
                // screen is not finished here, unlike the path through onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String tipo = ejercicioNext;
                    // The pause phrase and the next exercise name are joined into a single
                    // utterance.
                    ttsManager.initQueue(pause + tipo);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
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


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks from the opposite edge as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field: it holds milliseconds (40 × 1000 = 40000), while
        // M1.this.duration below still holds seconds.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The qualified name is needed here to read the seconds field, because the
                    // local duration in milliseconds would give the wrong divisor.
                    int progress = (int) (millisUntilFinished / (M1.this.duration * 10));
                    progressBar.setProgress(progress);
                    // This tick saves the remaining time, the same way the timer made by the
                    // continue button does.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded here so it can be ready when the user leaves through the exit
        // dialog. After each close, another is requested.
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
        gifImageView.startAnimation();
        // A click is simulated on the continue button so the restart follows the same path as a
        // manual resume, timer and spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and flagged for resume. A user pause
        // or cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceling right away keeps the timer from firing while the activity is stopped,
            // instead of waiting for its next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving, and it pauses the countdown
        // while the dialog is up.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and callers keep no reference to the object.
     * Salir leaves the workout screen. Cerrar and Continuar only dismiss the dialog, so the
     * countdown stays paused until the continue image is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With a cancelable dialog, back or an outside tap dismisses it just as Cerrar does,
            // with no other side effect.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides. The interstitial is shown
                    // only when that flag is false, and the nested checks do nothing further.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish() so that onStop, which runs as the activity
                    // goes away, does not schedule a resume.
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

    /**
     * Runs when a timer reaches zero. It is reached from either timer, because a canceled timer
     * never gets this far.
     */
    private void onCountdownFinish() {

        // The last tick can leave the bar above zero, so it is cleared here explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String tipo = ejercicioNext;
            ttsManager.initQueue(pause + tipo);
        }

        // Unlike the right arrow, this path finishes the activity, so P2 replaces this screen
        // rather than stacking on it.
        startActivity(new Intent(M1.this, P2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that marks one test device and loads it into the banner. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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

    /**
     * The banner's resume and pause calls follow the activity's own resume and pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the AdView releases the banner when the activity ends.
        super.onDestroy();
        // Destroy the AdView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, so an ad is loading or
     * ready whenever Salir may show one.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
