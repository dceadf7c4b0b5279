/*
 * Runs one timed step of a workout. It shows the exercise's title and an animated GIF, then counts
 * down 60 seconds on a progress bar and a seconds label. When the count ends it can whistle and
 * speak, then moves to the M14 screen. The countdown is controlled through the shared flags
 * isPaused and isCanceled, which every tick checks, and through timeRemaining, which the continue
 * button and onStart use to rebuild the timer. Subscription flags in a private preferences file
 * decide whether the banner is loaded and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it sets both the timer's total milliseconds and the
     * divisor that scales the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share and close actions and by the back button; the next tick that
     * sees it cancels the timer, so timeRemaining keeps the last value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog so that any running timer stops;
     * only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button builds a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts timers that the
     * system interrupted but not timers the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Set once in onCreate; ejercicio0Name is spoken when going back to M13, and ejercicioName is
     * spoken when moving on to M14 or when the count finishes.
     */
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription flags, separate from the default preferences that hold the "pito" and
     * "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB" ;


    /**
     * Opens the file in private mode (0) through the application context on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as a
     * non-subscriber and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity during a
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and pauses the countdown; only the
                // continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if the asset cannot be opened, the screen goes on
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Ha sucedido un problema: no tenemos el GIF!
        }

        ImageView ejerIca = findViewById(R.id.ejer14);
        ejerIca.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejerIca.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView labelImageView = findViewById(R.id.image);
        labelImageView.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous click listener can capture them and pass them to the
        // detail screen.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is set; only when
        // none is set is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        /* TXT al speaker */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds gives millisInFuture = 60 × 1000 = 60000 below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down, so it drains from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialized before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture;
        // The label and the bar refresh every 100 ms.
        long countDownInterval = 100;

        millisInFuture = duration * (1000);
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: the flag stops the timer on its next tick
                // instead of at the moment of the click, and timeRemaining is left at the previous
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates, so 59950 ms shows as "59".
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration × 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50:
                    // a 0–100 scale for the whole duration.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Saved only on ticks that ran, so a paused or canceled timer keeps the last
                    // real value.
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the voice stay on
                // until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back on M14 does not return here.
                finishAffinity();

            }

        }.start();



        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the countdown resumes only through the
                // continue button.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser so the user can share a plain-text store link with any app that
                // accepts text.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String aRecomendar = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                compartir.putExtra(Intent.EXTRA_TEXT, aRecomendar);
                startActivity(Intent.createChooser(compartir, "Share with"));
            }

        });



        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Speaks the resume phrase before restarting, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long countDownInterval = 100;
                // Resumes from the last recorded tick rather than from the full duration.
                long millisInFuture = timeRemaining;
                /* CONTADOR INICIO */
                if (countDownTimer != null) {
                    // Cancels any timer still running, so that two timers never tick and update
                    // the same views at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));

                            // Still scales by the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish steps as the first timer: whistle, voice, an empty bar, then
                        // M14.
                        String text;
                        text = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
                /* CONTADOR FIN */
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing only sets the flag; the spoken phrase confirms it, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textPauseSound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPauseSound);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself on its next tick after
                // this screen is left.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to M13; finish closes only this screen, unlike the finishAffinity used
                // when the count ends.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips straight to M14 without waiting for the countdown or playing the whistle.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        /* INTERSTITIAL AD */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; an ad is loaded now so it may be ready by the time
        // the user exits.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad once one closes means the next show call has a fresh ad to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which speaks the resume phrase and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; one the user paused stays paused when the screen comes
        // back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks for confirmation through the same dialog as the
        // close button and pauses meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside, the X button or Continuar only dismisses the dialog; the countdown
            // stays paused until the screen's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities, opens C7ActN2, then shows an interstitial
                    // only when no subscription flag is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
                    // Subscribers get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }
                    else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        }
                        else{
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                            else{
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Set after leaving, so any timer still running stops on its next tick.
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


    private void setUpBottomBanner() {
        // Builds the request with the test device id and starts loading the banner; the listener
        // that follows has empty callbacks.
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
        // Passes the activity's lifecycle on to the banner so that it pauses, resumes and frees
        // its ad loading along with the screen.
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
     * Builds a fresh request on each call; it is called at creation and after each interstitial
     * closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
