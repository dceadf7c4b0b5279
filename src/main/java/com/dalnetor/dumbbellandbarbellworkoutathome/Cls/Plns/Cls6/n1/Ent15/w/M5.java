/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds with a number and a progress bar, and then
 * moves on to P6. One CountDownTimer field is shared by the first start in onCreate and by the
 * play button. Pause, navigation and lifecycle code never stop it directly: they set isPaused or
 * isCanceled, which each tick checks, while timeRemaining records where play should resume. Ads
 * depend on subscription flags kept in a separate preference file, and spoken cues run only while
 * the "voz" preference is on.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and onStop. The running timer sees it on its
     * next tick (at most 100 ms later) and cancels itself, so the count freezes at the last stored
     * timeRemaining.
     */
    private  boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog, and cleared only by the
     * play button, so a leaving screen cannot keep counting.
     */
    private  boolean isCanceled = false;

    /**
     * Length of the exercise in seconds. It sets the start length (35 gives 35000 ms) and also the
     * progress divisor used in every tick.
     */
    private int duration;


    /**
     * Milliseconds left, written only by ticks that ran while neither flag was set; play restarts
     * a new timer from this value. It starts at 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Private file holding the subscription flags, separate from the default preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE= "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItem,boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeItem,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView detail = (ImageView) findViewById(R.id.buttonInfoClases);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog
                new DialogInfoClases6Nivel1Entreno15(M5.this);
            }
        });

        // Exercise data for this screen: its title, description, asset GIF, video id and the name
        // of the next exercise, which is announced when moving on.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. On IOException the view stays
        // without animation and the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous click listener below capture these values for the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView Ejericicioimageview = (ImageView)findViewById(R.id.ejer5);
        Ejericicioimageview.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Abrufen
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

// Play
        ImageView imageViewStart = (ImageView)findViewById(R.id.continuar);
        imageViewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored remaining time. The old timer is cancelled first,
                // so two timers cannot tick together and reach onCountdownFinish twice.
                long countdownMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Gives the percentage of the full length left, e.g. with duration 35
                            // the divisor is 350, so 17500 ms left gives 50 and the text shows 17.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but click handlers run only after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

            }
        });

// Pause
        ImageView imageViewPause = (ImageView)findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; setting isPaused makes the next tick cancel it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
                isPaused = true;
            }
        });

        ImageView imageViewLeft = (ImageView)findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any pending tick cancels the timer instead of writing to
                // this finishing screen. It then announces this exercise's name and opens P5 with
                // no transition animation.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                { String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioName;
                    ttsManager.initQueue(ejercicio + ejercicioname); }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        ImageView imageViewRight = (ImageView)findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but it announces the next exercise and opens P6.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                { String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicioname = ejercicioNext;
                    ttsManager.initQueue(ejercicio + ejercicioname); }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        ImageView imageViewCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // custom dialog
                new DialogCerrarRutina(M5.this);
                // The dialog decides whether to leave; until then the countdown is paused.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the store address as plain text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties from the other side as the count
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because its onFinish speaks through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms, with a tick every 100 ms. Tick and finish logic match the
        // play button's timer.
        long countdownMillis = duration * 1000;
        countDownTimer = new CountDownTimer(countdownMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial loads at once and is requested again after each close, so one can be
        // ready when the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, when resumeOnStart is still false and the first
        // timer is already running.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler, so the resume builds a new timer from timeRemaining and
            // plays the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused is left paused; only a running one is stopped
        // and marked to resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // custom dialog
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Building an instance creates and shows the exit dialog; no reference is kept, and the
     * buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Dismissing with the close icon or the continue button leaves isPaused set, so the
            // count stays frozen until play is pressed.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's overview screen, then shows the interstitial unless the
                    // monthly flag is true; the inner checks do not change that outcome.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Stops this activity's countdown on its next tick. The dialog is then
                    // dismissed and the activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Reached only from a timer's onFinish, which happens only when no tick saw a pause or cancel
     * first.
     */
    private void onCountdownFinish() {
        // Reset progress bar
        progressBar.setProgress(0);
        // The "pito" preference, default true, controls the whistle, just as "voz" controls
        // speech.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announces the next exercise before P6 opens, the same cue the right button gives.
        if(sharedPref.getBoolean("voz", true)){
            String ejercicioname = getResources().getString(R.string.pausa);
            String ejerciciownext = ejercicioNext;
            ttsManager.initQueue(ejercicioname + ejerciciownext);
        }
        // Start the next activity
        startActivity(new Intent(M5.this, P6.class));
        overridePendingTransition(0, 0);
        M5.this.finish();
    }

    private void setUpBottomBanner() {
        // The request adds DEVICE_ID as a test device. The listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // These hooks pass lifecycle events to the banner even when it is hidden by a
        // subscription, since it is always found in onCreate.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }


    /**
     * Called once from onCreate and again from the interstitial's onAdClosed, so a fresh ad is
     * requested after each showing.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
