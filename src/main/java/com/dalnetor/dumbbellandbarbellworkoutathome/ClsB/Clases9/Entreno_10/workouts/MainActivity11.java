/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from assets and
 * a 35-second countdown with a draining progress bar, and it gives optional spoken and whistle
 * cues. When the countdown ends, or the user skips, it opens a pause screen and finishes itself.
 * Every timer reads the shared flags isPaused and isCanceled on each tick and cancels itself once
 * either is set. timeRemaining keeps the last ticked value, so the continue button can rebuild a
 * timer from that point. Subscription flags stored in preferences decide whether the banner and
 * the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import org.apache.commons.io.IOUtils;

/**
 * Holds the exercise texts, the timer state flags and the ad views that its listeners and
 * lifecycle callbacks share.
 */
public class MainActivity11 extends AppCompatActivity{
    /**
     * Set once in onCreate; ejercicioNext is the name spoken before the following pause screen
     * opens.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private int duration;
    /**
     * Set by pause, info, close and back actions; a running timer checks it on its next tick and
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip buttons, exit dialog) so that no tick updates views
     * afterwards.
     */
    private boolean isCanceled = false;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last tick that ran while not paused; used as the start value
     * when a new timer is built on continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown had to be halted, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in their own private file (mode 0), separate from the sound settings
     * in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a product id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String kProductId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(kProductId, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String kProductId, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(kProductId, value);
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo ="2kt9o2PNYZ0";

        ejercicioNext = getResources().getString(R.string.barra_m3_15);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The GIF is read whole into memory from assets; if the asset cannot be opened, the
            // exception is swallowed, the view stays empty and the timer still runs.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            // Load the bytes in...
            gifImageView.setBytes(bytes);
            // Start animating...
            gifImageView.startAnimation();
        } catch (java.io.IOException e2) {
        }

        // Final copies let the info listener below capture them; they are passed as the "titulo",
        // "desc", "gif" and "video" extras to the detail screen.
        final String tituloTW = ejercicioName;
        final String descTW = ejercicioDesc;
        final String gifTW = ejercicioGif;
        final String videoTW = ejercicioVideo;

        ImageView image4 = (ImageView) findViewById(R.id.ejer11);
        image4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving makes the next tick cancel the countdown; the user must
                // tap continue to resume it.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", tituloTW);
                intent.putExtra("desc", descTW);
                intent.putExtra("gif", gifTW);
                intent.putExtra("video", videoTW);
                startActivity(intent);

            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; both the timer start value and the progress scaling use it.
        this.duration = Integer.parseInt("35");

        ImageView buttonInfoCls = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoCls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so no reference is kept.
                new DialogInfoClase9Entreno10(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result: when it is true the banner is hidden whatever
        // the nested checks return, and otherwise a banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue rebuilds the countdown rather than resuming the old one, because the
                // old timer cancelled itself on its first tick after the pause.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling any existing timer first keeps two timers from ticking at once when
                // continue is tapped twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds left, so 34999 ms displays as
                            // 34.
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Maps remaining time onto a 0–100 scale: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished
                                    / (duration*10) );
                            progressBar.setProgress(progress);

                            // Saved on each live tick, so the next continue resumes from the last
                            // value shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state ends this timer; timeRemaining keeps its
                            // earlier value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // A spoken cue is queued only when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // The flag is set after the cue; the countdown stops on its next tick, up to 100
                // ms later.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that no tick touches the views while the screen is being
                // replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(mensaje+ejercicio);
                }

                // Going back leads to the earlier pause screen; the announced name is this
                // exercise's own.
                Intent intent = new Intent(MainActivity11.this,Pause_11.class);
                startActivity(intent);
                // Passing 0 for both animations makes the screen switch without a transition.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(mensaje+ejercicio);
                }

                // Skipping forward opens the same pause screen that a finished countdown opens.
                Intent intent = new Intent(MainActivity11.this,Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created before any button can be tapped, because the listeners above call initQueue on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // The first countdown starts at the full 35000 ms and ticks every 100 ms; its tick logic
        // matches the one rebuilt by continue.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    int progress = (int) (millisUntilFinished / (duration*10));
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

        countDownTimer.start();

        // The interstitial is preloaded here so it can be shown at once when the user leaves
        // through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // set listener
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close, so a later show has a loaded ad.
                requestNewInterstitial();
            }
        };
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();

    }

    /**
     * On the first start resumeOnStart is false and only the GIF starts; after a stop that halted
     * a running countdown, a simulated continue tap rebuilds the timer from timeRemaining.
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
     * Halts a live countdown while the screen is hidden, so it cannot finish and move on in the
     * background; a countdown the user had already paused stays paused when the screen returns.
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
     * Back opens the exit dialog instead of leaving, and it pauses the countdown the same way the
     * close button does.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-countdown path for both timers: it resets the bar, plays the optional whistle
     * and speech cue, then moves to the following pause screen and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(mensaje+ejercicio);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the bottom banner with the test device registered on the request; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * The banner's pause, resume and destroy follow the activity's lifecycle; the null checks
     * cover a call made before onCreate has assigned the banner.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){ mBottomBanner.destroy();  }
    }
    /**
     * Builds and shows the exit confirmation dialog from its constructor; close and continue only
     * dismiss it, so the countdown stays paused until continue on the main screen is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;

            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // This opens the routine screen and finishes this activity. isCanceled
                    // below stops its timer.
                    intent = new Intent(getApplicationContext(), Clase9ActivityEntreno10.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters here: the interstitial is
                    // shown only when it is false, and the nested reads have no effect.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Set before finishing so that no tick from the paused timer acts after the
                    // routine screen is opened.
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
     * Builds a fresh request with the test device added; it is called at creation and after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
