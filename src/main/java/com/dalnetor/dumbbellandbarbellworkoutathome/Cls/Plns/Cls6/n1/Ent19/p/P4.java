/*
 * Runs one timed exercise step of a workout. It shows the exercise name and looping GIF, counts
 * down 40 seconds on a label and progress bar, and at zero moves on to M4 with an optional whistle
 * and spoken name. Pause, info, share and close controls only set isPaused (left and right also
 * set isCanceled), and the running timer sees the flags on its next tick and cancels itself. The
 * continue control then builds a new timer from timeRemaining, the last value a running tick
 * recorded. onStop and onStart use resumeOnStart to halt a running countdown while the screen is
 * hidden and to resume it by clicking continue when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Filled from string resources in onCreate; ejercicio0Name is spoken when going back with the
     * left control, ejercicioName when moving forward or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default preferences holding the "voz" and "pito" switches, each read with true as the
     * default.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale used in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown but keeps timeRemaining for continue, while isCanceled marks
     * that the screen is being left; either one makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, which continue restarts from; it stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that case and
     * not a countdown the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Private preference file for the subscription flags, separate from the default preferences
     * used for sound settings.
     */
    public static final String PREF_FILE ="MyPrfDB";
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously instead of in the background.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Imagen botón info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and nothing here resumes it, so the user
        // must press continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P4.this);
            }
        });


        //Nombre ejercicios anterior
        ejercicio0Name= getResources().getString(R.string.z38);

        //Ejercicio actual
        ejercicioName= getResources().getString(R.string.z39);
        ejercicioDesc= getResources().getString(R.string.Desc_z39);
        // Asset file name and video id are passed to the detail screen; the GIF is also read from
        // assets below.
        ejercicioGif="z39.gif";
        ejercicioVideo="GzjEFH4ioqY";

        //Nombre Ejercicio
        TextView nombreEjercicio= (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened, the failure is ignored and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Imagen
        ImageView imageView = (ImageView) findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Layout Info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way the info button does.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Cargar anuncio
        mBottomBanner =  (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise a
        // banner is requested.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        //Introducción

        TextView textPausa= (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills and drains in the reverse direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up once here and reused by every spoken prompt on this screen.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; the int product is widened to long.
        long time = duration * 1000;

        // Ticks every 100 ms. Pause and cancel only set flags: the timer checks the two flags on
        // each tick and stops itself.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Whole seconds, truncated: 39950 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 = 400, so progress is milliseconds / 400: 40000 gives 100,
                    // 20000 gives 50, anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only while running, so a paused or canceled tick leaves the last
                    // good value for continue.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    this.cancel();
                }

            }
            @SuppressLint("ApplySharedPref")
            public void onFinish() {
                // Whistle and spoken name each play when their key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so the next exercise starts with no back stack; the left and right controls use
                // finish() instead.
                finishAffinity();
            }
        };
        countDownTimer.start();


        //Imagen botón cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; choosing to continue in the dialog only
                // dismisses it, so the countdown stays paused until continue is pressed.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Imagen botón share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares fixed text through the system chooser, with the countdown paused first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Imagen continuar
        ImageView imagePlay = (ImageView) findViewById(R.id.continuar);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remaining time, not the full duration.
                long time = timeRemaining;

                // The old timer is canceled so that, if continue is pressed while a countdown is
                // already running, two timers do not tick together and both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            // Same scale as the first timer: remaining milliseconds / 400.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            this.cancel();
                        }

                    }

                    @SuppressLint("ApplySharedPref")
                    public void onFinish() {
                        // Like the first timer, this finish checks the "voz" setting before
                        // speaking and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //Imagen pausa
        ImageView imagePause = (ImageView) findViewById(R.id.pausa);
        imagePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels on its next tick, at most about
                // 100 ms later, and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }

            }
        });


        //Imagen left
        ImageView imageLeft= (ImageView)findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so the running timer cancels itself on its next tick once
                // this screen is left.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                // Goes back to M3 and closes only this activity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Imagen right
        ImageView imageRight= (ImageView)findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips ahead to M4 at once, speaking the current exercise name as onFinish does.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();


    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so the same stop cannot trigger a second resume.
            resumeOnStart = false;
            // Reuses the continue handler, which builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is interrupted here; one already paused or canceled by the user
        // stays as it is and will not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it shows the exit confirmation and pauses, like the
        // close control.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation when constructed; the instance itself is not kept.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // Leaving closes this activity and those below it with the same affinity, starts
            // Clase6Nivel1Entreno19, shows the interstitial when the monthly flag is false, and
            // marks the countdown canceled.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    Intent intent = null;
                    intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(intent);

                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled=true;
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

    /**
     * Each request carries the test-device id and is built fresh on every call.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // For testing on real device
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener is attached after loadAd and its
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // For testing on real device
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

    @Override
    public void onResume(){
        super.onResume();
        // The banner's resume, pause and destroy follow this activity's lifecycle; the null checks
        // cover a lifecycle call before the banner was looked up.
        if (mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner!=null)
            mBottomBanner.destroy();
    }
}
